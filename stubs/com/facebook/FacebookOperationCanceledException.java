/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): an operation the user cancelled. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}

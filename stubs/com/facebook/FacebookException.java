/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): an error of the SDK. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

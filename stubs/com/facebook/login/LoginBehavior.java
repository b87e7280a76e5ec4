/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): how the login screen is shown. */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK, WEB_ONLY
}

/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): who sees what the app posts. */
package com.facebook.login;

public enum DefaultAudience {
    EVERYONE
}

/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): what a
 * login grants; the new token is the current one. */
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}

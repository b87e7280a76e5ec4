/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the outcome of a login or a dialog. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

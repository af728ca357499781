/*
 * Stand-in for the Facebook SDK (com.facebook; sign-in is a host service that cannot be reached here, so every login ends in an error):
 * told how a request such as a login ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

package com.facebook;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): how one of Facebook's screens ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

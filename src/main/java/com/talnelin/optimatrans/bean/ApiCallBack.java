/*
 * Declares a callback with two outcomes: success passes an untyped response object, and failure
 * passes a message string.
 */
package com.talnelin.optimatrans.bean;

public interface ApiCallBack {
    void onSuccess(Object response);

    void onFailed(String message);
}

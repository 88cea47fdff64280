package com.android.bc.base.contract;

/**
 * Callback from a model to its presenter: the result of a device command, its failure or its
 * timeout, each with the value or code that the command gave.
 */
public interface M2PCallback<T> {
    void onSuccess(T data);

    void onFailed(int errorCode);

    void onTimeout(int errorCode);
}

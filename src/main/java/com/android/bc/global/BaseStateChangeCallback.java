/*
 * Forwards only a success result's object to onStateChange; the result code, failures and timeouts
 * are ignored.
 */
package com.android.bc.global;

public abstract class BaseStateChangeCallback implements ICallbackDelegate {
    public abstract void onStateChange(Object object);

    @Override
    public void successCallback(Object obj, int iResult) {
        onStateChange(obj);
    }

    @Override
    public void failCallback(Object obj, int iResult) {
    }

    @Override
    public void timeoutCallback(Object obj, int iResult) {
    }
}

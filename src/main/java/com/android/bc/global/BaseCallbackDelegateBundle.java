/*
 * Adapts ICallbackDelegate's two-argument callbacks to three-argument abstract versions that also
 * receive a Bundle created once per instance.
 */
package com.android.bc.global;

import android.os.Bundle;

public abstract class BaseCallbackDelegateBundle implements ICallbackDelegate {

    /**
     * Public and mutable so callers can fill it before a callback fires; every callback gets this
     * same instance.
     */
    public Bundle callbackBundle;

    public BaseCallbackDelegateBundle() {
        this.callbackBundle = new Bundle();
    }

    public abstract void successCallback(Object object, int i, Bundle callbackBundle);

    public abstract void failCallback(Object object, int i, Bundle callbackBundle);

    public abstract void timeoutCallback(Object object, int i, Bundle callbackBundle);

    @Override
    public void successCallback(Object obj, int iResult) {
        successCallback(obj, iResult, this.callbackBundle);
    }

    @Override
    public void failCallback(Object obj, int iResult) {
        failCallback(obj, iResult, this.callbackBundle);
    }

    @Override
    public void timeoutCallback(Object obj, int iResult) {
        timeoutCallback(obj, iResult, this.callbackBundle);
    }
}

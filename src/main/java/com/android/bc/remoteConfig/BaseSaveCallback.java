/*
 * Callback base that carries a single flag, false until set, recording whether to leave the page
 * after a successful save.
 */
package com.android.bc.remoteConfig;

import com.android.bc.global.ICallbackDelegate;

public abstract class BaseSaveCallback implements ICallbackDelegate {

    private boolean isExitAfterSaveSuccess;

    public void setIsExitAfterSuccess(boolean isExit) {
        isExitAfterSaveSuccess = isExit;
    }

    public boolean isExitAfterSaveSuccess() {
        return isExitAfterSaveSuccess;
    }
}

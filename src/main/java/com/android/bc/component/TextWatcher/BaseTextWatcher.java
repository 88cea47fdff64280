package com.android.bc.component.TextWatcher;

import android.text.TextWatcher;

/**
 * Base of the input filters: holds the length limit (zero or less means no limit) and reports
 * each rejected input through onShowIllegalContent.
 */
public abstract class BaseTextWatcher implements TextWatcher {

    protected int mMaxLength;

    public BaseTextWatcher(int maxLength) {
        mMaxLength = maxLength;
    }

    public abstract void onShowIllegalContent(boolean isShowErrorTip, String errorTip,
                                              boolean isShowTipsButton);
}

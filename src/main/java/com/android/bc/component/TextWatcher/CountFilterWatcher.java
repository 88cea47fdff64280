/*
 * Enforces only a length cap on edited text. After each edit it first sends the
 * unsupported-character tip as hidden, then cuts anything past mMaxLength and sends the
 * over-length tip. The before-change and on-change callbacks and onShowIllegalContent are empty
 * here, so a subclass overrides onShowIllegalContent to show the tips.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class CountFilterWatcher extends BaseTextWatcher {

    public CountFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable edt) {
        try {
            onShowIllegalContent(false,
                                 Utility.getResString(R.string.common_not_support_character), false);
            // A non-positive mMaxLength turns the cap off. For example, with mMaxLength 8 and 10
            // characters, indices 8 and 9 are deleted.
            if (edt.length() > mMaxLength && mMaxLength > 0) {
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true,
                                     Utility.getResString(R.string.common_view_string_length_over_limited), false);
            }
        } catch (Exception e) {
            // A failure is only logged, so no tip is sent for the rest of that pass.
            e.printStackTrace();
        }
    }

    @Override
    public void onShowIllegalContent(boolean isShowErrorTip, String errorTip,
                                     boolean isShowTipsButton) {

    }
}

/*
 * Limits a field to the decimal digits 0 to 9 and to mMaxLength characters. Each afterTextChanged
 * pass deletes the rightmost non-digit, if there is one, and reports through onShowIllegalContent.
 * It then trims any excess and sends the over-length tip.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class NumberFilterWatcher extends BaseTextWatcher {

    public NumberFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable edt) {
        try {
            String text = edt.toString();
            char[] allChars = text.toCharArray();

            int length = allChars.length;

            boolean isIllegal = false;
            int illegalIndex = -1;
            // Signs, dots and spaces are all rejected. For example, with "12a3b" the backward scan
            // stops at 'b', index 4, first.
            for (int i = length - 1; i >= 0; i--) {
                if (allChars[i] < '0' || allChars[i] > '9') {
                    isIllegal = true;
                    illegalIndex = i;
                    break;
                }
            }

            if (isIllegal) {
                // Only that one character goes in this pass. The edit triggers afterTextChanged
                // again, which catches 'a'.
                edt.delete(illegalIndex, illegalIndex + 1);
                onShowIllegalContent(true,
                                     Utility.getResString(R.string.common_not_support_character), true);
            } else {
                onShowIllegalContent(false,
                                     Utility.getResString(R.string.common_not_support_character), false);
            }

            // The cap is skipped when mMaxLength is zero or negative.
            if (edt.length() > mMaxLength && mMaxLength > 0) {
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true,
                                     Utility.getResString(R.string.common_view_string_length_over_limited), false);
            }
        } catch (Exception e) {

        }
    }
}

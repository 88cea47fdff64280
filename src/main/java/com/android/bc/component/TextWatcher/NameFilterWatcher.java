/*
 * Filters a name field after each edit and reports the result through onShowIllegalContent. When
 * the current device does not support Chinese, it deletes the rightmost character that is not an
 * ASCII letter, digit, brace, bracket, plus, minus, equals sign or space. Every pass then trims
 * the text to mMaxLength. The before-change and on-change callbacks do nothing.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public abstract class NameFilterWatcher extends BaseTextWatcher {

    public NameFilterWatcher(int maxLength) {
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

            // The filter depends on the global current device. If this lookup throws, the empty
            // catch below swallows it, and no character check, tip or trim happens in this pass.
            Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
            if (!device.getDBDeviceInfo().getIsSupportChinese()) {
                // The scan runs from the end and stops at the first hit, so only one character is
                // removed per pass. For example, "a#b$" loses '$' at index 3. Changing the
                // Editable inside afterTextChanged makes Android call it again, and that later
                // pass removes '#'.
                for (int i = length - 1; i >= 0; i--) {
                    if (allChars[i] < '0' || allChars[i] > '9') {
                        if (allChars[i] < 'A' || allChars[i] > 'Z') {
                            if (allChars[i] < 'a' || allChars[i] > 'z') {
                                if (allChars[i] != '{' && allChars[i] != '}'
                                    && allChars[i] != '[' && allChars[i] != ']'
                                    && allChars[i] != '+' && allChars[i] != '-'
                                    && allChars[i] != '=' && allChars[i] != ' ') {
                                    isIllegal = true;
                                    illegalIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (isIllegal) {
                // Deleting one index by one removes a single UTF-16 char. The tip is sent with the
                // tips-button flag true.
                edt.delete(illegalIndex, illegalIndex + 1);
                onShowIllegalContent(true,
                                     Utility.getResString(R.string.common_not_support_character), true);
            } else {
                // When nothing is rejected, including when the device supports Chinese, the tip is
                // sent as hidden.
                onShowIllegalContent(false,
                                     Utility.getResString(R.string.common_not_support_character), false);
            }

            // The cap runs after the character check, so it measures the text with the rejected
            // character already gone. mMaxLength of zero or less means no cap.
            if (edt.length() > mMaxLength && mMaxLength > 0) {
                edt.delete(mMaxLength, edt.length());
                onShowIllegalContent(true,
                                     Utility.getResString(R.string.common_view_string_length_over_limited), false);
            }
        } catch (Exception e) {
        }
    }
}

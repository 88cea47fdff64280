/*
 * After each edit, strips the spaces, rebuilds the text with a space before every fourth
 * character, and writes it back only if it differs. A flag makes its own rewrite skip the next
 * pass, and the cursor goes to the end afterwards.
 */
package com.android.bc.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a number typed in its field in groups of four, with a space between groups
 * ("1234 5678 90").
 */
public class NumSpaceTextWatcher implements TextWatcher {

    private static final int GROUP_SIZE = 4;

    private final EditText mEditText;
    private boolean mIsFormatting;

    public NumSpaceTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mIsFormatting) {
            return;
        }
        // Only spaces are removed; any other characters are grouped as they stand. Example:
        // "123456789" becomes "1234 5678 9".
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Text already in groups is left alone; this also stops a loop of rewrites.
        if (formatted.toString().equals(s.toString())) {
            return;
        }
        // Replacing the text calls afterTextChanged again at once; the flag makes that nested call
        // return.
        mIsFormatting = true;
        s.replace(0, s.length(), formatted);
        mIsFormatting = false;
        // The cursor goes to the end even when the edit was made in the middle.
        mEditText.setSelection(s.length());
    }
}

/*
 * Strips a password down to single-byte characters. It encodes the text with the default charset,
 * which is UTF-8 on Android, and walks the bytes. It deletes leading spaces and every character
 * whose byte has the high bit set, re-encoding after each deletion. Unlike the other filters, it
 * clears all offending characters in one pass, reports once, then applies the mMaxLength cap.
 * There is no try/catch, so exceptions reach the caller.
 */
package com.android.bc.component.TextWatcher;

import android.text.Editable;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.util.Utility;

public abstract class PwSingleByteFilterWatcher extends BaseTextWatcher {



    public PwSingleByteFilterWatcher(int maxLength) {
        super(maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Byte and char indices agree up to realIndex. Every earlier byte was kept only because
        // its high bit was clear, so each one is a one-char ASCII character.
        byte[] bytes = s.toString().getBytes();
        boolean isHasIllegalChar = false;
        int offset = 0;
        int length = bytes.length;

        Log.d(this.getClass().getName(), "fortest (afterTextChanged) --- length = " + length);
        for (int i = 0; i < length; i++) {
            // Each delete re-encodes bytes, so subtracting the deletion count keeps realIndex on the
            // next unchecked byte. Example: for "  ab", both spaces are seen at index 0 and
            // removed.
            int realIndex = i - offset;
            // bytes shrinks with every delete, while the loop still runs to the original length.
            if (realIndex >= bytes.length) {
                break;
            }
            byte b = bytes[realIndex];
            // Only position 0 is checked for spaces, so spaces after the first kept character
            // stay.
            if(realIndex == 0) {
                if (b == ' ') {
                    // Delete the first blank space.
                    s.delete(0, 1);
                    bytes = s.toString().getBytes();
                    isHasIllegalChar = true;
                    offset++;
                    continue;
                }
            }

            // A set high bit marks the lead byte of a UTF-8 multi-byte character. Deleting its
            // whole code point removes all of its bytes, including both chars of a surrogate pair.
            // For example, with "aé1" (4 bytes), 'é' is deleted at index 1, bytes become "a1" and
            // offset becomes 1. Then i=2 checks '1' and i=3 breaks.
            if ((b & 0x80) != 0) {
                Log.d(this.getClass().getName(),
                      "fortest (afterTextChanged) --- realIndex = " + realIndex + "; deletedLength = " +
                      offset);
                s.delete(realIndex, realIndex + Character.charCount(Character.codePointAt(s, realIndex)));
                bytes = s.toString().getBytes();
                isHasIllegalChar = true;
                offset++;
            }
        }

        // A single tip covers every deletion made in this pass. The tips-button flag is true only
        // when something was removed.
        if(isHasIllegalChar){
            onShowIllegalContent(true, Utility.getResString(R.string.common_not_support_character),
                                 true);
        } else {
            onShowIllegalContent(false, Utility.getResString(R.string.common_not_support_character),
                                 false);
        }

        // The cap counts chars after filtering. Because of the filter, the remaining text is all
        // single-byte.
        if (s.length() > mMaxLength && mMaxLength > 0) {
            s.delete(mMaxLength, s.length());
            onShowIllegalContent(true,
                                 Utility.getResString(R.string.common_view_string_length_over_limited), false);
        }
    }

}

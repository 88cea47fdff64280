/*
 * A full-screen, transparent dialog that collects a name of up to 31 characters while the soft
 * keyboard is shown. A length filter trims each insertion. A TextWatcher then drops a leading
 * space and, unless the current device supports Chinese, every non-ASCII byte, writes the cleaned
 * text back and enables or disables confirm. Confirm passes the text to InputListener.onInputDone
 * and clears the saved draft. If the keyboard closes more than 200 ms after the dialog is shown,
 * the text is saved to the static draft, onCancel is called and the dialog closes, so the next
 * dialog reopens with that text.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class InputDialog extends Dialog {
    private EditText mEditView;
    private View mInputTipLl;
    private TextView mInputTipTv;
    private TextView mConfirmBtn;
    private View mContentView;

    /**
     * Static, so the draft carries over to new dialog instances; it is null until first saved and
     * reset to "" after confirm.
     */
    private static String sLastName = null;
    private BCKeyboardHelper mKeyBoardListener;

    private InputListener mListener;

    public InputDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_PAN moves the window above the keyboard instead of resizing the full-screen
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input, null);
        setContentView(mContentView);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        mEditView = (EditText) findViewById(R.id.edt_input);
        mEditView.setText(sLastName);
        mEditView.setSelection(mEditView.getText().length());
        // The limit counts characters, not bytes.
        mEditView.setFilters(new InputFilter[]{new MaxTextLengthFilter(31)});

        mConfirmBtn = (TextView) findViewById(R.id.input_confirm);
        // Confirm starts disabled whenever there is no saved draft to prefill.
        if (sLastName == null || TextUtils.isEmpty(sLastName)) {
            setConfirmEnable(false);
        }

        mInputTipTv = (TextView) findViewById(R.id.input_tip);
        mInputTipLl = findViewById(R.id.input_tip_layout);

        setListener();
    }

    private void setListener() {
        // The content view fills the screen, so a click that reaches it and no child view closes
        // the dialog.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mEditView.addTextChangedListener(new TextWatcher() {
            // Holds the text this watcher last wrote back; comparing against it lets the watcher
            // skip the change events caused by its own setText.
            String cleanedText = null;
            public int latestTextSelection;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Records where the caret should go after the edit: typing 2 characters at
                // position 3 gives 5.
                if (!str.toString().equals(cleanedText)) {
                    latestTextSelection = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (!str.equals(cleanedText)) {
                    // Android's default charset is UTF-8, so every byte of a non-ASCII character
                    // has its top bit set, and the checks below remove such a character as a
                    // whole.
                    byte[] strByte = str.getBytes();

                    List<Byte> totalStrByteList = new ArrayList<>();
                    boolean isHasIllegalChar = false;
                    for (int i = 0; i < strByte.length; i++) {
                        // Only a space at the very first position is rejected: " ab" becomes "ab",
                        // but "a b" is kept.
                        if (i == 0 && strByte[0] == ' ') {
                            isHasIllegalChar = true;
                            showInputTip(R.string.live_page_toolbar_position_wrong_format);
                        } else {
                            // isSupportChinese stays false when there is no current device or
                            // device info, so non-ASCII input is removed in that case.
                            final Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                            boolean isSupportChinese = false;
                            if (device != null && device.getDBDeviceInfo() != null) {
                                isSupportChinese = device.getDBDeviceInfo().getIsSupportChinese();
                            }

                            if (!isSupportChinese && (strByte[i] & 0x80) != 0) {
                                isHasIllegalChar = true;
                                showInputTip(R.string.live_page_toolbar_position_wrong_format);
                            } else {
                                totalStrByteList.add(strByte[i]);
                            }
                        }
                    }
                    // The tip stays visible only when this pass removed something.
                    if (!isHasIllegalChar) {
                        hideInputTip();
                    }

                    byte[] totalStrByte = new byte[totalStrByteList.size()];
                    for (int i = 0; i < totalStrByteList.size(); i++) {
                        totalStrByte[i] = totalStrByteList.get(i);
                    }
                    cleanedText = new String(totalStrByte);

                    // setText fires the watcher again, but the new text equals cleanedText so that
                    // pass does nothing; it also moves the caret, which is restored next.
                    mEditView.setText(cleanedText);

                    // Clamped because removed bytes shorten the text: typing "é" at position 3 of
                    // "abc" gives 4, but "abc" has length 3, so the caret goes to 3.
                    int textSelection = latestTextSelection > mEditView.getText().length() ? mEditView.getText().length() : latestTextSelection;
                    mEditView.setSelection(textSelection);

                    if (TextUtils.isEmpty(cleanedText)) {
                        setConfirmEnable(false);
                    } else {
                        setConfirmEnable(true);
                    }
                }
            }
        });

        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Utility.showInputMethod(mEditView);

                // The helper watches the decor view and reports keyboard open and close events to
                // KeyboardListener.
                mKeyBoardListener = new BCKeyboardHelper(getWindow().getDecorView());
                mKeyBoardListener.addSoftKeyboardStateListener(new KeyboardListener());

                // If the keyboard is still under 100 px high after 200 ms, the input method is
                // requested a second time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mKeyBoardListener.getLastSoftKeyboardHeightInPx() < 100) {
                            Utility.showInputMethod(mEditView);
                        }
                    }
                }, 200);
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    if (mListener != null) {
                        mListener.onInputDone(mEditView.getText().toString());
                    }
                    // Clearing the draft means the next dialog opens empty with confirm disabled.
                    sLastName = "";
                    dismiss();
                }
            }
        });
    }

    private void setConfirmEnable(boolean enable) {
        mConfirmBtn.setEnabled(enable);
        if (enable) {
            mConfirmBtn.setAlpha(1f);
        } else {
            mConfirmBtn.setAlpha(0.5f);
        }
    }

    class MaxTextLengthFilter implements InputFilter {

        private int mMaxLength;

        public MaxTextLengthFilter(int max) {
            mMaxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // source:添加的字符串
            // dest:原来的字符串
            // dstart:光标位置
            // dend:光标位置

            int keep = mMaxLength - (dest.length() - (dend - dstart));

            // keep is the room left once the replaced range is removed. With max 31, 30 existing
            // characters and 3 pasted with nothing replaced, keep is 1, so the tip is shown and
            // only the first pasted character is kept.
            if (keep < end - start) {
                showInputTip(String.format(Utility.getResString(R.string.live_page_toolbar_position_length_limit), mMaxLength));
            }

            // An empty result rejects the insertion, null accepts the source unchanged, and a
            // subsequence truncates it to fit.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

    private void hideInputTip() {
        mInputTipLl.setVisibility(View.GONE);
    }

    private void showInputTip(int id) {
        mInputTipLl.setVisibility(View.VISIBLE);
        mInputTipTv.setText(id);
    }

    private void showInputTip(String s) {
        mInputTipLl.setVisibility(View.VISIBLE);
        mInputTipTv.setText(s);
    }

    private class KeyboardListener implements BCKeyboardHelper.SoftKeyboardStateListener {

        /**
         * Set when the listener is created in onShow, which is the reference point for the 200 ms
         * check below.
         */
        private final long mCreateTime = System.currentTimeMillis();

        @Override
        public void onSoftKeyboardOpened(int keyboardSizeInPx) {

        }

        @Override
        public void onSoftKeyboardClosed() {
            // Close events within 200 ms of the dialog showing are ignored, so an early closed
            // report does not dismiss the dialog.
            if (System.currentTimeMillis() - mCreateTime > 200) {
                // Saved as a draft so the next InputDialog opens with the same text.
                sLastName = mEditView.getText().toString();
                if (mListener != null) {
                    mListener.onCancel();
                }
                // Keyboard dismissed, close the dialog
                dismiss();
            }
        }
    }

    public interface InputListener {
        void onInputDone(String name);

        void onCancel();
    }

    public void setInputListener(InputListener listener) {
        mListener = listener;
    }
}

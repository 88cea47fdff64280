/*
 * Builds a labelled text-entry row by inflating its own layout into the inherited container: a
 * left label, an edit field, a clear button and a right-hand text view. init wires the clear
 * button and a watcher that, after every edit, hides the inherited error and shows the clear
 * button only while the field is editable and non-empty. setData then fills the row, styles the
 * inherited divider, enables or disables editing and may attach one of five input-filter watchers,
 * whose illegal-content reports become showError or hideError calls. The editable flag is only
 * stored by setData, so until then the watcher treats the field as editable.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCBaseInputView;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;

public class RemoteEditEmailSenderAddressLayout extends BCBaseInputView {
    /**
     * Mirrors the last isDisableEdit passed to setData; false until then.
     */
    private boolean isDisableEdit = false;
    private EditText mRightEt;
    private ImageView mClearBtn;
    private TextView mLeftTv;
    private TextView mRightTv;


    public RemoteEditEmailSenderAddressLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEditEmailSenderAddressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEditEmailSenderAddressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, inflate returns mContainer itself, so the lookups below search
        // the whole container.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_email_edit_sender_address, mContainer, true);
        mLeftTv = (TextView) view.findViewById(R.id.tv_remote_edit);
        mRightEt = (EditText) view.findViewById(R.id.edt_remote_common);
        mClearBtn = (ImageView) view.findViewById(R.id.im_remote_edit_delete);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires afterTextChanged, which hides the error and, for an editable
                // field, hides this button again because the text is now empty.
                mRightEt.setText("");
            }
        });
        mRightTv = (TextView) view.findViewById(R.id.right_tv);

        // Registered in init, ahead of any watcher from setData or addTextWatcher, so on each edit
        // it runs before them.
        mRightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hideError();
                // A disabled field keeps the clear button as setData left it, hidden, whatever the
                // text holds.
                if (!isDisableEdit) {
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                    } else {
                        mClearBtn.setVisibility(GONE);
                    }
                }

            }
        });
    }

    /**
     * filterType 1 to 5 each attach one filter watcher built with maxlength (1 name, 2 general
     * content, 3 number, 4 path, 5 single-byte password); any other value attaches none. content
     * must be non-null when isDisableEdit is false, because its length is read at the end.
     */
    public void setData(String left, String content, String hint, boolean isLongBottomLine, boolean isDisableEdit,
                        int maxlength, int filterType) {
        // A null or empty label hides the label view instead of showing blank text.
        if (TextUtils.isEmpty(left)) {
            mLeftTv.setVisibility(GONE);
        } else {
            mLeftTv.setText(left);
        }
        // setText fires the init watcher while the field still holds the previous isDisableEdit
        // value, which is stored only further down; the checks at the end settle the final
        // clear-button state.
        mRightEt.setText(content);
        mRightEt.setHint(hint);
        // true sets the null_shape drawable on the inherited divider, false sets the divider2
        // color.
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.null_shape : R.color.divider2);
        mRightEt.setEnabled(!isDisableEdit);

        // If you want to set different input filters via "filterType", please add more "case" below.
        switch (filterType) {
            case 1:
                /*
                 * set user name filter
                 */
                mRightEt.addTextChangedListener(new NameFilterWatcher(maxlength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowExceedLength, String exceedLength, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowExceedLength, exceedLength);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 2:
                /*
                 * set general content filter
                 */
                mRightEt.addTextChangedListener(new NormalContentFilterWatcher(maxlength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowExceedLength, String exceedLength, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowExceedLength, exceedLength);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 3:
                /*
                 * set number filter
                 */
                mRightEt.addTextChangedListener(new NumberFilterWatcher(maxlength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowExceedLength, String exceedLength, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowExceedLength, exceedLength);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 4:
                /*
                 * set path filter
                 */
                mRightEt.addTextChangedListener(new PathFilterWatcher(maxlength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowExceedLength, String exceedLength, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowExceedLength, exceedLength);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 5:
                /*
                 * set single byte password filter
                 */
                mRightEt.addTextChangedListener(new PwSingleByteFilterWatcher(maxlength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowExceedLength, String exceedLength, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowExceedLength, exceedLength);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            default:
                break;
        }

        // For an editable field this is overridden just below: content "" gives GONE and content
        // "abc" gives VISIBLE; for a disabled field GONE stands.
        mClearBtn.setVisibility(isDisableEdit ? GONE : VISIBLE);

        // Stored after setText, so the watcher run triggered by setText used the old value; later
        // edits follow this one.
        this.isDisableEdit = isDisableEdit;
        //if it's text edit, check text on init
        if (!isDisableEdit) {
            if (content.length() > 0) {
                mClearBtn.setVisibility(VISIBLE);
            } else {
                mClearBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Turns a filter watcher's report into the inherited error display: isShowExceedLength true
     * shows exceedLength as the error, false hides any error.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String exceedLength) {
        if (isShowExceedLength) {
            showError(exceedLength);
        } else {
            hideError();
        }
    }

    /**
     * Watchers added here come after the one registered in init, so they run after it on each
     * edit.
     */
    public void addTextWatcher(TextWatcher watcher) {
        mRightEt.addTextChangedListener(watcher);
    }


    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     * getContent and getEditContent both return the field's current text as a String, an empty
     * string for an empty field.
     */
    public String getContent() {
        return mRightEt.getText().toString();
    }

    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    public TextView getRightTv() {
        return mRightTv;
    }


}

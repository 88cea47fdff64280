/*
 * Displays a labeled single-line input row with a title on the left, an EditText in the middle and
 * a clear button on the right, placed inside the mContainer supplied by BCBaseInputView. init
 * installs two listeners on the EditText: a text listener that keeps the clear button in step with
 * the text and hides any error, and a focus listener that forwards focus gains and losses to an
 * optional OnFocusChangeDelegate. setData fills the row and swaps in at most one content filter
 * watcher. That watcher's illegal-content callbacks show or hide the error, and its text changes
 * are reported to the OnContentChanged listener.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCBaseInputView;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;

/**
 * Custom view to edit email recipient information.
 * left for title TextView, middle for EditText, right for clear button.
 */
public class RemoteEmailRecipientInputLayout extends BCBaseInputView {

    private TextView mLeftTv;
    private EditText mRightEt;
    private ImageView mClearBtn;
    /**
     * Mirrors the flag from the last setData call; while true, the text listener from init leaves
     * the clear button's visibility alone.
     */
    private boolean isDisableEdit = false;
    /**
     * Receives the text after every change once setData has attached a filter watcher; while it is
     * null those changes are dropped.
     */
    private RemoteEditLayout.OnContentChanged mOnContentChanged;
    private LinearLayout mSenderButton;
    private OnFocusChangeDelegate onFocusDelegate;
    /**
     * The filter watcher attached by the latest setData call, kept so the next call can detach it;
     * null when none is attached, as after a textWatcherType that matched no case.
     */
    private TextWatcher mFilterWatcher;


    public RemoteEmailRecipientInputLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteEmailRecipientInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteEmailRecipientInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors and run after super, so it relies on mContainer having been
     * set by the base constructor; inflates the row layout into it and looks up the child views.
     */
    private void init(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_input_layout, mContainer, true);
        mLeftTv = contentView.findViewById(R.id.tv_remote_edit);
        mRightEt = contentView.findViewById(R.id.edt_remote_common);
        mClearBtn = contentView.findViewById(R.id.im_remote_edit_delete);
        mSenderButton = contentView.findViewById(R.id.sender_button);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing through setText fires the text listeners, so the clear button hides
                // itself and an attached filter watcher reports the empty string.
                mRightEt.setText("");
            }
        });
        // Registered here, before any filter watcher from setData, so it runs first on each
        // change; a filter can still show an error right after this listener has hidden it.
        mRightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When editing is disabled the clear button keeps whatever visibility setData gave
                // it.
                if (!isDisableEdit) {
                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                    } else {
                        mClearBtn.setVisibility(GONE);
                    }
                }
                hideError();
            }
        });

        // Forwards focus changes to onFocusDelegate; with no delegate set, focus changes do
        // nothing here.
        mRightEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (onFocusDelegate != null) {
                        onFocusDelegate.onFocus();
                    }
                } else {
                    if (onFocusDelegate != null) {
                        onFocusDelegate.onNotFocus();
                    }
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden sender button frees its space in the layout.
     */
    private void setSenderButtonVisibility(boolean isVisible) {
        if (isVisible) {
            mSenderButton.setVisibility(VISIBLE);
        } else {
            mSenderButton.setVisibility(GONE);
        }
    }

    /**
     * set left title content and editText hint and content
     */
    public void setData(String leftStr, String editStr, String hint, boolean isLongBottomLine,
                        boolean isDisableEdit, int maxLength, int textWatcherType) {

        // 设置数据
        if (TextUtils.isEmpty(leftStr)) {
            // An empty or null label hides the title view; a non-empty one is shown and set.
            mLeftTv.setVisibility(GONE);
        } else {
            mLeftTv.setVisibility(VISIBLE);
            mLeftTv.setText(leftStr);
        }
        // Set before the new filter watcher is attached below, so that watcher neither filters nor
        // reports this initial text; a watcher left from an earlier call is still attached at this
        // point.
        mRightEt.setText(editStr);

        // editStr must not be null because its length is read here.
        if (editStr.length() > 0) {
            mClearBtn.setVisibility(VISIBLE);
        } else {
            mClearBtn.setVisibility(GONE);
        }

        mRightEt.setHint(hint);
        // isLongBottomLine picks between two divider drawables for the base class's mLine.
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mRightEt.setEnabled(!isDisableEdit);

        // 开启过滤器
        if (mFilterWatcher != null) {
            // Detaching the previous watcher first keeps repeated setData calls from stacking
            // filters on the EditText.
            mRightEt.removeTextChangedListener(mFilterWatcher);
            mFilterWatcher = null;
        }
        switch (textWatcherType) {
            case 1:
                mRightEt.addTextChangedListener(mFilterWatcher = new NameFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        // super runs the filter's own handling before the resulting text is passed
                        // to notifyDataChange.
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 2:
                mRightEt.addTextChangedListener(mFilterWatcher = new NormalContentFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 3:
                mRightEt.addTextChangedListener(mFilterWatcher = new NumberFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 4:
                mRightEt.addTextChangedListener(mFilterWatcher = new PathFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            case 5:
                mRightEt.addTextChangedListener(mFilterWatcher = new PwSingleByteFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                        notifyDataChange(edt.toString());
                    }
                });
                break;
            default:
                break;
        }
        // Stored only after setText, so the text listener handled that change with the previous
        // flag; the check below redoes the clear button with the new one.
        this.isDisableEdit = isDisableEdit;
        if (!isDisableEdit) {
            if (editStr.length() > 0) {
                mClearBtn.setVisibility(VISIBLE);
            } else {
                mClearBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * disable layout horizon margin 0
     */
    public void disableHorizonMargin() {
        // Zeroes only the left and right padding of the main content view, keeping top and bottom,
        // and switches the divider to the long drawable.
        View mainContentRl = findViewById(R.id.main_content_rl);
        mainContentRl.setPadding(0, mainContentRl.getPaddingTop(), 0, mainContentRl.getPaddingBottom());
        mLine.setBackgroundResource(R.drawable.shape_line_remote_long);
    }

    /**
     * Called from each filter watcher's afterTextChanged; does nothing when no listener is set.
     */
    private void notifyDataChange(String content) {
        if (mOnContentChanged != null) {
            mOnContentChanged.onContentChanged(content);
        }
    }

    /**
     * Bridges filter callbacks to the base error display: true shows errorTip, false hides any
     * error.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String errorTip) {

        if (isShowExceedLength) {
            showError(errorTip);
        } else {
            hideError();
        }
    }

    /**
     * Get the inner EditText, so callers can set some properties on it
     */
    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     * Make input edit text content gravity is left
     */
    public void setIsGravityLeft(boolean isLeft) {
        if (isLeft) {
            getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            getRightEt().setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Also read by the text listener to decide whether the clear button shows.
     */
    public String getContent() {
        return mRightEt.getText().toString();
    }

    /**
     * Returns the same text as getContent.
     */
    public String getEditContent() {
        return mRightEt.getText().toString();
    }

    /**
     * Exposes the divider view from BCBaseInputView so callers can restyle it.
     */
    public View getmLine() {
        return mLine;
    }

    public void setOnContentChanged(RemoteEditLayout.OnContentChanged onContentChanged) {
        mOnContentChanged = onContentChanged;
    }

    public LinearLayout getmSenderButton() {
        return mSenderButton;
    }

    /**
     * Replaces only the stored reference; the view that was found during init stays in the layout.
     */
    public void setmSenderButton(LinearLayout mSenderButton) {
        this.mSenderButton = mSenderButton;
    }

    public OnFocusChangeDelegate getOnFocusDelegate() {
        return onFocusDelegate;
    }

    public void setOnFocusDelegate(OnFocusChangeDelegate onFocusDelegate) {
        this.onFocusDelegate = onFocusDelegate;
    }

    public interface OnContentChanged {
        void onContentChanged(String content);
    }

    /**
     * Implemented by callers to learn when the inner EditText gains or loses focus; registered
     * through setOnFocusDelegate.
     */
    public interface OnFocusChangeDelegate {
        void onFocus();
        void onNotFocus();
    }
}

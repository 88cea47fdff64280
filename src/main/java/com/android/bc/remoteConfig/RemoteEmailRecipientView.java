/*
 * Shows one email recipient row: an optional title, an EditText for one address, and three action
 * buttons whose visibility follows focus and content. While the EditText has focus, the row shows
 * either a clear button when there is text, or an apply-sender button when it is empty and
 * allowed. When focus leaves, both of those hide and a delete-item button appears if allowed. A
 * non-empty value that fails Utility.isEmailAddress then shows a format error. The two show flags
 * are read by the listeners, so changing them takes effect on the next focus or text change.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCBaseInputView;
import com.android.bc.component.InputErrorTipsInterface;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.util.Utility;

public class RemoteEmailRecipientView extends BCBaseInputView implements
        InputErrorTipsInterface {

    private TextView mLeftTv;
    private EditText mRightEt;
    private ImageView mClearBtn;
    /**
     * Set by setData before the text, so the text listener already sees the new value.
     */
    private boolean isDisableEdit = false;
    private View mDeleteItemButton;
    /**
     * Allows the delete-item button to appear when focus leaves the field; true by default.
     */
    private boolean mIsShowDeleteButton = true;
    private View mApplySenderButton;
    /**
     * Allows the apply-sender button to appear while the field is focused and empty; true by
     * default.
     */
    private boolean mIsShowApplySenderButton = true;
    private ImageView mRightImageView;

    // Notified when the clear button is pressed
    private RemoteEmailRecipientViewDelegate mDelegate;

    public RemoteEmailRecipientView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_layout, mContainer, true);
        initView(view);
    }

    public RemoteEmailRecipientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_layout, mContainer, true);
        initView(view);
    }

    public RemoteEmailRecipientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_layout, mContainer, true);
        initView(view);
    }

    /**
     * The only constructor that sets mDelegate; with the others, the clear button never calls
     * onClear.
     */
    public RemoteEmailRecipientView(Context context, RemoteEmailRecipientViewDelegate delegate) {
        super(context);
        this.mDelegate = delegate;
        View view = LayoutInflater.from(context).inflate(R.layout.remote_email_recipient_layout, mContainer, true);
        initView(view);
    }

    /**
     * Looks up the child views inside the inflated layout and installs the click, text and focus
     * listeners.
     */
    private void initView(View view) {
        mLeftTv = view.findViewById(R.id.tv_remote_edit);
        mRightEt = view.findViewById(R.id.edt_remote_common);
        // Makes the keyboard offer a done action for this field.
        mRightEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mRightImageView = view.findViewById(R.id.remote_edit_left_image_view);
        mClearBtn = view.findViewById(R.id.im_remote_edit_delete);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is emptied both before and after onClear, so the field is empty when
                // the delegate runs and stays empty even if the delegate writes to it.
                mRightEt.setText("");
                if (mDelegate != null) {
                    mDelegate.onClear();
                }
                mRightEt.setText("");
            }
        });

        mDeleteItemButton = view.findViewById(R.id.im_remote_delete_item_button);
        mApplySenderButton = view.findViewById(R.id.apply_sender_button);

        mRightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit hides the current error first, including the format error set on focus
                // loss.
                hideError();

                if (isDisableEdit) {
                    return;
                }

                // hasFocus is true when this view or a descendant holds focus. Text set while the
                // field is unfocused, as by setContent, leaves the buttons as they are until the
                // focus listener sets them on the next focus gain.
                if (!hasFocus()) return;

                // Clear and apply-sender are never shown together. Typing "a" shows clear and
                // hides apply-sender; deleting back to empty hides clear and shows apply-sender
                // only when allowed.
                if (getContent().length() > 0) {
                    mClearBtn.setVisibility(VISIBLE);
                    mApplySenderButton.setVisibility(GONE);
                } else {
                    mClearBtn.setVisibility(GONE);
                    if (mIsShowApplySenderButton) {
                        mApplySenderButton.setVisibility(VISIBLE);
                    }
                }
            }
        });

        mRightEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // The delete-item button stays hidden for as long as the field is focused.
                    mDeleteItemButton.setVisibility(GONE);

                    if (getContent().length() > 0) {
                        mClearBtn.setVisibility(VISIBLE);
                        mApplySenderButton.setVisibility(GONE);
                    } else {
                        mClearBtn.setVisibility(GONE);
                        if (mIsShowApplySenderButton) {
                            mApplySenderButton.setVisibility(VISIBLE);
                        }
                    }
                } else {
                    // Clear and apply-sender are hidden on focus loss whatever the text.
                    if (mIsShowDeleteButton) {
                        mDeleteItemButton.setVisibility(VISIBLE);
                    }
                    mClearBtn.setVisibility(GONE);
                    mApplySenderButton.setVisibility(GONE);

                    // Validation runs only on focus loss and skips empty text: "abc" shows the
                    // format error, while an empty string or a value accepted by
                    // Utility.isEmailAddress shows none.
                    if (!Utility.isEmailAddress(getContent())
                            && !TextUtils.isEmpty(getContent())) {
                        showError(R.string.common_mailbox_error_format);
                    }
                }
            }
        });
    }

    /**
     * set left title content and editText hint and content
     */
    public void setData(String leftStr, String editStr, String hint, boolean isLongBottomLine,
                        boolean isDisableEdit, int maxLength, int textWatcherType) {

        // 设置数据
        if (TextUtils.isEmpty(leftStr)) {
            // An empty or null label hides the title view; a non-empty one sets its text without
            // changing its visibility.
            mLeftTv.setVisibility(GONE);
        } else {
            mLeftTv.setText(leftStr);
        }

        // Assigned before setText, so the text listener returns early for a disabled row.
        this.isDisableEdit = isDisableEdit;
        mRightEt.setText(editStr);

        mRightEt.setHint(hint);
        // isLongBottomLine selects an empty shape for the divider; otherwise it uses the divider2
        // colour resource.
        mLine.setBackgroundResource(isLongBottomLine ? R.drawable.null_shape : R.color.divider2);
        mRightEt.setEnabled(!isDisableEdit);

        // 开启过滤器
        switch (textWatcherType) {
            // textWatcherType 1 to 5 adds the name, normal content, number, path or single-byte
            // password filter, each built with maxLength; any other value adds none.
            case 1:
                mRightEt.addTextChangedListener(new NameFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        // Passes all three flags on, including whether the error should offer a
                        // tips button.
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 2:
                mRightEt.addTextChangedListener(new NormalContentFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 3:
                mRightEt.addTextChangedListener(new NumberFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 4:
                mRightEt.addTextChangedListener(new PathFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
                    }

                    @Override
                    public void afterTextChanged(Editable edt) {
                        super.afterTextChanged(edt);
                    }
                });
                break;
            case 5:
                mRightEt.addTextChangedListener(new PwSingleByteFilterWatcher(maxLength) {
                    @Override
                    public void onShowIllegalContent(boolean isShowErrorTip, String errorTipRes, boolean isShowTipsButton) {
                        setIllegalTipVisibility(isShowErrorTip, errorTipRes, isShowTipsButton);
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
    }

    /**
     * A later text change or focus change recomputes the clear button and overrides this.
     */
    public void setClearButtonVisible(boolean isVisible) {
        mClearBtn.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * true shows errorTip, with or without a tips button as requested; false hides any error.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String errorTip, boolean isShowTipsButton) {

        if (isShowExceedLength) {
            showError(errorTip, isShowTipsButton);
        } else {
            hideError();
        }
    }

    public String getContent() {
        return mRightEt.getText().toString();
    }


    /**
     * Get the inner EditText, so callers can set some properties on it
     */
    public EditText getRightEt() {
        return mRightEt;
    }

    /**
     * @param listener set delete item listener
     */
    public void setDeleteDelegate(OnClickListener listener) {
        // The listener decides what deleting the row does; this view only toggles the button's
        // visibility.
        mDeleteItemButton.setOnClickListener(listener);
    }

    /**
     * @param listener set apply sender address listener;
     */
    public void setApplySenderAddressListener(OnClickListener listener) {
        // The listener supplies the sender address behaviour; this view only shows the button
        // while the field is focused and empty.
        mApplySenderButton.setOnClickListener(listener);
    }

    /**
     * Passes through the text listener; while the field is unfocused that only hides the error.
     */
    public void setContent(String content) {
        mRightEt.setText(content);
    }

    /**
     * color is a colour value for setBackgroundColor, not a resource id; mRelativeLayout comes
     * from BCBaseInputView.
     */
    public void setBottomLayoutBackground(int color) {
        mRelativeLayout.setBackgroundColor(color);
    }

    public void setIsShowDeleteButton(boolean isShowDeleteButton) {
        mIsShowDeleteButton = isShowDeleteButton;
        if (!isShowDeleteButton) {
            mDeleteItemButton.setVisibility(GONE);
        } else if (!mRightEt.isFocused()){
            mDeleteItemButton.setVisibility(VISIBLE);
        }
    }

    public boolean isIsShowApplySenderButton() {
        return mIsShowApplySenderButton;
    }

    public void setIsShowApplySenderButton(boolean isShowApplySenderButton) {
        mIsShowApplySenderButton = isShowApplySenderButton;
        // Disabling hides the button at once; enabling does not show it until the next empty-text
        // change or focus gain.
        if (!isShowApplySenderButton) {
            mApplySenderButton.setVisibility(GONE);
        }
    }

    /**
     * Callback for the clear button, supplied through the delegate constructor.
     */
    interface RemoteEmailRecipientViewDelegate {
        public void onClear();
    }
}

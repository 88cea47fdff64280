/*
 * Password input row built on BCBaseInputView: it inflates common_edit_password_item into
 * mContainer and wires an eye toggle that masks or reveals the text, plus a clear button. init
 * must be called to set the hint and attach a PwSingleByteFilterWatcher limited to maxLength. The
 * watcher's illegal-content reports become showError or hideError, unless disableLengthErrorTip
 * was called, and each change is forwarded to an optional OnTextChangedListener. Error help is
 * shown in a bubble window that is created once and anchored under mTipsButton.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.util.Utility;

public class CommonEditPasswordItem extends BCBaseInputView implements InputErrorTipsInterface {


    private EditText mEditText;


    private int mMaxLength;


    private ImageView mRightImageView;
    private ImageView mEyeButton;
    private ImageView mPwIcon;
    private ImageView mPwClearIcon;
    private OnTextChangedListener mOnTextChangedListener;
    /**
     * When set, watcher reports neither show nor hide errors, so an error already shown stays.
     */
    private boolean mIsDisableLengthErrorTip;
    /**
     * Remembers a showPwIcon request so the icon is revealed once the views exist.
     */
    private boolean mIsPwIconVisible;


    public CommonEditPasswordItem(Context context) {
        super(context);
        findViews(context);
        setListener();
    }


    public CommonEditPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }


    public CommonEditPasswordItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener() {
        mEyeButton.setOnClickListener(new PasswordEyeClickClass());
        mPwClearIcon.setOnClickListener(new PasswordClearClickClass());
    }


    private void findViews(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());

        LinearLayout child = (LinearLayout) mLayoutInflater.inflate(R.layout.common_edit_password_item, mContainer, true);

        mEyeButton = (ImageView) child.findViewById(R.id.pw_eye);
        mPwIcon = (ImageView) child.findViewById(R.id.pw_icon);
        mPwClearIcon = (ImageView) child.findViewById(R.id.pw_clear);
        mEditText = (EditText) child.findViewById(R.id.center_edit);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mRightImageView = (ImageView) child.findViewById(R.id.remote_edit_left_image_view);

        // Starts masked, with the eye button unselected.
        setPasswordExplicit(false);

        if (mIsPwIconVisible) {
            mPwIcon.setVisibility(VISIBLE);
        }
    }

    public void setLineParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLine.getLayoutParams();
        params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_15);
        mLine.setLayoutParams(params);
    }

    public void disableLengthErrorTip() {
        mIsDisableLengthErrorTip = true;
    }

    @Override
    public void onShowErrorBubbleTips() {
        Activity activity;
        try {
            // A context that is not an Activity throws ClassCastException here, and no bubble is
            // shown.
            activity = (Activity) getContext();
            if (activity == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WindowManager wm = activity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Screen width is passed to show so the bubble can be laid out within the display.
        int screenX = size.x;

        // Built only once, so the tip text is taken from mBubbleTipString at first display; later
        // changes to it are not shown.
        if (mTipsBubbleWindow == null) {
            mTipsBubbleWindow = new BCBubblePopupWindow(getContext());
            View child = LayoutInflater.from(getContext()).inflate(R.layout.edit_bubble_tips_layout, mTipsBubbleWindow.getBubbleLayout(), false);
            TextView tips = (TextView) child.findViewById(R.id.edit_bubble_tips_tv);
            tips.setText(mBubbleTipString);
            mTipsBubbleWindow.setChildView(child);
            mTipsBubbleWindow.getBubbleLayout().setRadius(Utility.getResDimention(R.dimen.dp_10));
        }

        // Offsets the bubble's pointer by half the button's width minus half its height, e.g. a
        // 40x24 button gives 8.
        mTipsBubbleWindow.setTriangleXOff(mTipsButton.getMeasuredWidth() / 2 - mTipsButton.getMeasuredHeight() /
                2);
        mTipsBubbleWindow.show(mTipsButton, Gravity.BOTTOM, screenX);
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener;
    }

    public void init(int maxLength, String hint) {
        mMaxLength = maxLength;
        mEditText.setHint(hint);
        // Each call adds another watcher, so calling init twice filters and reports twice.
        mEditText.addTextChangedListener(new PwSingleByteFilterWatcher(maxLength) {

            @Override
            public void onShowIllegalContent(boolean isShowErrorTip, String errorTip, boolean isShowTipsButton) {
                if (mIsDisableLengthErrorTip) {
                    return;
                }
                if (isShowErrorTip) {
                    showError(errorTip, isShowTipsButton);
                } else {
                    hideError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged(s);
                }
            }
        });
    }

    private void setPasswordExplicit(boolean explicit) {
        if (explicit) {
            // A null transformation shows plain text; the eye's selected state tracks whether text
            // is revealed.
            mEditText.setTransformationMethod(null);
            mEyeButton.setSelected(true);
        } else {
            mEyeButton.setSelected(false);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Text alignment needs API 17 and is set only when masking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mEditText.setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
            }
        }
        // Moves the cursor to the end after the transformation is swapped.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void editTextRequestFocus() {
        mEditText.setSelection(mEditText.getText().length());
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    /**
     * Returns the eye toggle, not mRightImageView.
     */
    public ImageView getRightButton() {
        return mEyeButton;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getContent() {
        // Trimmed, so leading and trailing spaces in the field are not returned.
        return String.valueOf(mEditText.getText()).trim();
    }

    public void showPwIcon() {
        mIsPwIconVisible = true;
        // Null check covers calls made before findViews has run.
        if (mPwIcon != null) {
            mPwIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setIsCanShowTipsButton(boolean canShowTipsButton, String tipsString) {
        mIsCanShowTipsButton = canShowTipsButton;
        mBubbleTipString = tipsString;
    }

    public void setRightImageView(int res) {
        mRightImageView.setVisibility(VISIBLE);
        mRightImageView.setImageResource(res);
    }

    public class PasswordEyeClickClass implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Toggles on the eye's selected state, which setPasswordExplicit keeps in step with
            // the masking.
            if (mEyeButton.isSelected()) {
                setPasswordExplicit(false);
            } else {
                setPasswordExplicit(true);
            }
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged(Editable s);
    }

    public class PasswordClearClickClass implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing goes through the text watchers, so once init has run the listener receives
            // the empty text.
            mEditText.setText("");
        }
    }
}

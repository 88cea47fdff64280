/*
 * Hosts a row of a left image, a BCClearEditView and a right image inside this RelativeLayout, and
 * hands the three views to callers. Each constructor inflates the row before attaching listeners,
 * because the listeners use views found during inflation. Focus on the edit field is copied into
 * the left image's selected flag. In password mode the right image becomes an eye toggle, and its
 * selected flag tracks whether the text is shown in clear.
 */
package com.android.bc.component;

import android.content.Context;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class EditItemSettingLayout extends RelativeLayout {

    private BCClearEditView mEditText;
    private ImageView mRightButton;
    private ImageView mLeftButton;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mEditItemBaseLayout;
    private boolean mIsPasswordType;


    public EditItemSettingLayout(Context context) {
        super(context);
        findViews(context);
        // Must come after findViews, because setListener dereferences mEditText, which stays null
        // until the row is inflated.
        setListener();
    }

    public EditItemSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }

    public EditItemSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener() {
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The left image's selected flag follows focus exactly: it becomes true on gain
                // and false on loss.
                mLeftButton.setSelected(hasFocus);
            }
        });
    }

    public void findViews(Context context) {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so the root's XML layout params are dropped. The params built
        // below set the size instead: full width, content height, and the Utility.dip2px(30.0F)
        // result as left and right margin.
        RelativeLayout child = (RelativeLayout)mLayoutInflater.inflate(R.layout.edit_item_setting_layout, null, false);
        mEditItemBaseLayout = (RelativeLayout) child.findViewById(R.id.edit_item_setting_base_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int leftAndRightMargin = Utility.dip2px(30.0F);
        layoutParams.setMargins(leftAndRightMargin, 0, leftAndRightMargin, 0);
        addView(child, layoutParams);


        mLeftButton = (ImageView) child.findViewById(R.id.left_image);
        mRightButton = (ImageView) child.findViewById(R.id.right_image);
        mEditText = (BCClearEditView) child.findViewById(R.id.center_edit);
    }

    public void setIsPasswordType(boolean isPasswordType) {
        mIsPasswordType = isPasswordType;

        // Password mode starts masked and shows the eye. Plain mode hides the eye and forces clear
        // text, which undoes masking left by an earlier call.
        if (mIsPasswordType) {
            mRightButton.setVisibility(VISIBLE);
            mRightButton.setImageResource(R.drawable.edittext_password_selector);
            mRightButton.setSelected(true);
            setPasswordExplicit(false);
            // setOnClickListener also makes the image clickable, so a disableExplicit call made
            // before this point no longer blocks taps.
            mRightButton.setOnClickListener(new PasswordEyeClickClass());
        } else {
            mRightButton.setVisibility(GONE);
            setPasswordExplicit(true);
        }
    }

    public void disableExplicit() {
        mRightButton.setClickable(false);
    }

    public void enableExplicit() {
        mRightButton.setClickable(true);
    }

    public class PasswordEyeClickClass implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Selected means the text is currently shown, so a tap masks it; otherwise a tap
            // reveals it.
            if(mRightButton.isSelected()) {
                setPasswordExplicit(false);
            } else {
                setPasswordExplicit(true);
            }
        }
    }

    /**
     * Keeps the eye's selected flag equal to the clear-text state: true with no transformation,
     * false with password dots. Either way the cursor then moves to the end of the text.
     */
    private void setPasswordExplicit(boolean isSetExplicit) {
        if (isSetExplicit) {
            mEditText.setTransformationMethod(null);
            mRightButton.setSelected(true);
        } else {
            mRightButton.setSelected(false);
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // setTextAlignment() has been added since API level 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mEditText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            }
        }
        mEditText.setSelection(mEditText.getText().length());
    }

    public void editTextRequestFocus() {
        mEditText.setSelection(mEditText.getText().length());
        // Makes the field focusable by both touch and keys before asking for focus. A gained focus
        // then selects the left image through the listener from setListener.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    public ImageView getLeftButton() {
        return mLeftButton;
    }

    public ImageView getRightButton() {
        return mRightButton;
    }

    public BCClearEditView getEditText() {
        return mEditText;
    }

}

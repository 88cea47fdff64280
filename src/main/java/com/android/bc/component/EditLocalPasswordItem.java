/*
 * Hosts a password field with a right-hand eye image that switches between masked and clear text
 * on each tap. The field starts masked because findViews ends by calling
 * setPasswordVisible(false). The click listener is attached only after that, and each tap flips
 * the stored mIsPasswordVisible flag.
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

public class EditLocalPasswordItem extends RelativeLayout {

    private BCClearEditView mEditText;
    private ImageView mRightButton;

    /**
     * True while the text is shown in clear. Only setPasswordVisible writes it, after the view has
     * changed.
     */
    private boolean mIsPasswordVisible;

    public EditLocalPasswordItem(Context context) {
        super(context);
        findViews(context);
        setListener();
    }

    public EditLocalPasswordItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews(context);
        setListener();
    }

    public EditLocalPasswordItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews(context);
        setListener();
    }

    private void setListener() {
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!mIsPasswordVisible);
            }
        });
    }

    public void findViews(Context context) {
        RelativeLayout child = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.edit_local_password_layout, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) Utility.getResDimention(R.dimen.local_password_edit_item_height));
        addView(child, layoutParams);

        mRightButton = (ImageView) child.findViewById(R.id.right_image);
        mEditText = (BCClearEditView) child.findViewById(R.id.center_edit);
        setPasswordVisible(false);
    }

    /**
     * Sets the eye's selected flag to the requested visibility, removes or applies the password
     * transformation, then moves the cursor to the end of the text. Example: a tap while masked
     * calls setPasswordVisible(true), which shows clear text and selects the eye.
     */
    private void setPasswordVisible(boolean isVisible) {
        mRightButton.setSelected(isVisible);
        if (isVisible) {
            mEditText.setTransformationMethod(null);
        } else {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // setTextAlignment() has been added since API level 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mEditText.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            }
        }
        mEditText.setSelection(mEditText.getText().length());
        mIsPasswordVisible = isVisible;
    }

    public BCClearEditView getEditText() {
        return mEditText;
    }

}

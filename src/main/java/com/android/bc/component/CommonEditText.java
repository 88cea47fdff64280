/*
 * A composite input field that inflates its layout into the container it inherits and takes its
 * settings from XML attributes: light theme, password toggle, delete button, left icon and hint.
 * It then styles the views and chooses which buttons show on the right. The eye button's selected
 * state is the single record of whether the password is shown: setPasswordVisible writes it and
 * the eye's click handler reads it to flip it. Filtering watchers, picked by a numeric type,
 * report bad input through setIllegalTipVisibility to showError or hideError.
 * onShowErrorBubbleTips builds one bubble popup on first use and anchors it under the tips button.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.TextWatcher.NameFilterWatcher;
import com.android.bc.component.TextWatcher.NormalContentFilterWatcher;
import com.android.bc.component.TextWatcher.NumberFilterWatcher;
import com.android.bc.component.TextWatcher.PathFilterWatcher;
import com.android.bc.component.TextWatcher.PwSingleByteFilterWatcher;
import com.android.bc.util.Utility;

/**
 * @description: A general edittext
 */
public class CommonEditText extends BCBaseInputView implements InputErrorTipsInterface {

    /**
     * Codes for setRightButtonType: the eye alone, the delete button alone, or both.
     */
    public static final int TYPE_PASSWORD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_PASSWORD_DELETE = 2;

    // light theme color
    public static final int COLOR_LIGHT = Utility.getResColor(R.color.shape_line_e1);
    // dark theme color
    public static final int COLOR_DARK = Utility.getResColor(R.color.common_hint_text);

    private ImageView mImLeft;
    private ImageView mImDelete;
    private ImageView mImPassword;
    private EditText mEdt;
    /**
     * These three flags are read only in initView and initViewData during construction, and their
     * setters only store the value.
     */
    private boolean mEnableDelete;
    private boolean mEnablePassword;
    private boolean mIsLight;

    public CommonEditText(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public CommonEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommonEditText(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        //get the control's properties that set in xml.
        String hint = null;
        // -1 means no left icon was given; getResourceId also returns it when the attribute is
        // missing.
        int drawable = -1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
            // Indexes are positions in the R.styleable.CommonEditText array, so they must match
            // its declared order: 0 light theme, 1 password, 2 delete, 3 left drawable, 4 hint.
            mIsLight = a.getBoolean(0, true);
            mEnablePassword = a.getBoolean(1, false);
            mEnableDelete = a.getBoolean(2, false);
            hint = a.getString(4);
            drawable = a.getResourceId(3, -1);
            // The TypedArray must be recycled once all values are read, and none can be read after
            // this.
            a.recycle();
        }
        // With a non-null root the view is attached to mContainer and the root is returned, so the
        // lookups below search the whole container.
        View view = View.inflate(context, R.layout.common_edittext_layout, mContainer);
        mImLeft = (ImageView) view.findViewById(R.id.im_left);

        if (drawable != -1) {
            mImLeft.setImageResource(drawable);
        }

        mImPassword = (ImageView) view.findViewById(R.id.im_password);
        mImDelete = (ImageView) view.findViewById(R.id.im_delete);
        mEdt = (EditText) view.findViewById(R.id.edt_common);
        if (!TextUtils.isEmpty(hint)) {
            mEdt.setHint(hint);
        }

        // Sets a starting state: delete visible, eye hidden, text unmasked. The real choice is
        // made after styling below.
        setRightButtonType(TYPE_DELETE);

        //set other properties.
        initViewData();
        // Worked choice: password and delete both true gives both buttons and masked text;
        // password alone gives the eye only, masked; any other mix, including password false with
        // delete false, falls to the delete button with plain text.
        if (mEnableDelete && mEnablePassword) {
            setRightButtonType(TYPE_PASSWORD_DELETE);
        } else if (mEnablePassword) {
            setRightButtonType(TYPE_PASSWORD);
        } else {
            setRightButtonType(TYPE_DELETE);
        }

        // Shrinks the underline to half a density pixel, converted to pixels.
        ViewGroup.LayoutParams lp = mLine.getLayoutParams();
        lp.height = Utility.dip2px(0.5f);
        mLine.setLayoutParams(lp);

        // Must come after the views are found, since the listeners are set on mImPassword and
        // mImDelete.
        initListener();
    }

    /**
     * use the method to set the max char length of EditText
     *
     * @param maxLength the max length that compared to the length of EditText
     */
    public void setMaxText(int maxLength) {
        // Replaces any filters set before with a single length cap. For example, with maxLength 3,
        // typing "abcd" keeps "abc". Text already in the field is not cut by this call.
        InputFilter[] editFilters = {new InputFilter.LengthFilter(maxLength)};
        mEdt.setFilters(editFilters);
    }

    // init the views' styles
    private void initViewData() {
        // Night mode forces the light styling even when mIsLight is false. Only the delete icon,
        // text and hint colors differ between the branches; the eye icon is the same in both.
        if (mIsLight || Utility.getIsNightMode()) {
            mEdt.setTextColor(Color.WHITE);
            mEdt.setHintTextColor(COLOR_LIGHT);
            mLine.setBackgroundColor(COLOR_LIGHT);
            mImDelete.setImageResource(R.drawable.edt_delete);
            mImPassword.setImageResource(R.drawable.edittext_password_selector);
        } else {
            mEdt.setTextColor(!Utility.getIsNightMode() ? 0xFF333333 : Color.WHITE);
            mEdt.setHintTextColor(COLOR_DARK);
            mLine.setBackgroundColor(COLOR_DARK);
            mImDelete.setImageResource(R.drawable.edit_delete_d);
            mImPassword.setImageResource(R.drawable.edittext_password_selector);
        }
    }

    public void setPasswordEyeRes() {
        mImPassword.setImageResource(R.drawable.edittext_password_selector);
    }

    /**
     * tipResId is a String, passed through unchanged to showError together with whether to show
     * the tips button.
     */
    private void setIllegalTipVisibility(boolean isShowExceedLength, String tipResId, boolean isShowTipsButton) {
        if (isShowExceedLength) {
            showError(tipResId, isShowTipsButton);
        } else {
            hideError();
        }
    }

    //init onClickListener
    private void initListener() {

        // setting the listening of show or hide password
        mImPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eye's selected state means the text is visible, so negating it toggles
                // between masked and plain.
                setPasswordVisible(!mImPassword.isSelected());
                // Keeps focus in the field after tapping a button beside it.
                mEdt.requestFocus();
            }
        });

        // setting the listening of delete the inputting content
        mImDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also notifies any watchers added by addTextChangedListener,
                // which may hide an error shown earlier.
                mEdt.setText("");
                mEdt.requestFocus();
            }
        });
    }

    /**
     * Set whether the password mode is enabled.
     *
     * @param isVisible set it true to enable the password mode and vice versa.
     */
    public void setEnablePassword(boolean isVisible) {
        this.mEnablePassword = isVisible;
    }

    // set whether the delete button is enabled
    public void setEnableDelete(boolean enableDelete) {
        this.mEnableDelete = enableDelete;
    }

    // set the dark or light theme of edittext
    public void setIsLight(boolean isLight) {
        this.mIsLight = isLight;
    }

    // set the left logo of edittext
    public void setLeftImage(int drawable) {
        mImLeft.setImageResource(drawable);
    }

    // hide the logo on the left
    public void hideLeftImage() {
        mImLeft.setVisibility(GONE);
    }

    // get the text in the edittext
    public CharSequence getText() {
        return mEdt.getText();
    }

    // proxy method to let other classes can set the onfocuschangelisteners
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        mEdt.setOnFocusChangeListener(focusChangeListener);
    }

    // set which buttons are shown on the right
    public void setRightButtonType(int type) {
        // Besides the button visibility, each type resets masking: only TYPE_DELETE shows plain
        // text. An unknown type changes nothing.
        switch (type) {
            case TYPE_PASSWORD:
                mImDelete.setVisibility(GONE);
                mImPassword.setVisibility(VISIBLE);
                setPasswordVisible(false);
                break;
            case TYPE_DELETE:
                mImDelete.setVisibility(VISIBLE);
                mImPassword.setVisibility(GONE);
                setPasswordVisible(true);
                break;
            case TYPE_PASSWORD_DELETE:
                mImDelete.setVisibility(VISIBLE);
                mImPassword.setVisibility(VISIBLE);
                setPasswordVisible(false);
                break;
            default:
                break;
        }
    }

    // logical structure of setting password visiblity
    public void setPasswordVisible(boolean isVisible) {
        // Keeps the eye's selected state matched to the masking, so the next click flips the right
        // way.
        mImPassword.setSelected(isVisible);
        if (isVisible) {
            // A null transformation shows the raw characters.
            mEdt.setTransformationMethod(null);
        } else {
            mEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // setTextAlignment exists only from API 17, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mEdt.setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
            }
        }
        // Puts the cursor after the last character of the current text, whatever masking was
        // chosen.
        mEdt.setSelection(mEdt.getText().length());
    }

    /**
     * set the content of the edittext
     *
     * @param text what words show in the edittext
     */
    public void setText(String text) {
        mEdt.setText(text);
    }

    /**
     * mEdt is checked for null before the hint is set.
     */
    public void setHint(String hint) {
        // Does nothing if called before initView has assigned mEdt.
        if (mEdt != null) {
            mEdt.setHint(hint);
        }
    }

    public void setHint(int hint) {
        if (mEdt != null) {
            mEdt.setHint(hint);
        }
    }

    /**
     * request the focus of the child edittext
     */
    public void requestEditTextFocus() {
        mEdt.requestFocus();
    }

    @Override
    public void setIsCanShowTipsButton(boolean isShow, String tipString) {
        // mBubbleTipString is read only when the bubble is first built in onShowErrorBubbleTips,
        // so changing it later does not update a bubble that already exists.
        mIsCanShowTipsButton = isShow;
        mBubbleTipString = tipString;
    }

    /**
     * Adds a filtering TextWatcher of the given type to the edittext.
     *
     * @param type just make the TextWatcher can show and hide the error(tips) layout
     */
    public void addTextChangedListener(int length, int type) {
        // Type codes: 1 name, 2 normal content, 3 number, 4 path, 5 and 7 both single-byte
        // password. Any other value, 6 included, adds nothing. Each call adds another watcher and
        // keeps earlier ones, so repeated calls stack filters.
        switch (type) {
            case 1:
                mEdt.addTextChangedListener(new NameFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        // Every branch sends the watcher's verdict to the same error display, so
                        // all types show and hide errors the same way.
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            case 2:
                mEdt.addTextChangedListener(new NormalContentFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            case 3:
                mEdt.addTextChangedListener(new NumberFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            case 4:
                mEdt.addTextChangedListener(new PathFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            case 5:
                mEdt.addTextChangedListener(new PwSingleByteFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            case 7:
                mEdt.addTextChangedListener(new PwSingleByteFilterWatcher(length) {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                    }

                    @Override
                    public void onShowIllegalContent(boolean isShow, String tipResId, boolean isShowBtn) {
                        setIllegalTipVisibility(isShow, tipResId, isShowBtn);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onShowErrorBubbleTips() {
        Activity activity;
        // The cast throws ClassCastException when the view's context is not an Activity, such as a
        // wrapped context; the catch then leaves without showing anything.
        try {
            activity = (Activity) getContext();
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The full screen width is passed to show, which the bubble can use to fit itself on
        // screen.
        WindowManager windowManager = activity.getWindowManager();
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        int width = screenSize.x;
        // The bubble and its text are built once and reused on later calls.
        if (mTipsBubbleWindow == null) {
            mTipsBubbleWindow = new BCBubblePopupWindow(getContext());
            View editBubbleTipsChildView = LayoutInflater.from(getContext()).inflate(R.layout.edit_bubble_tips_layout, mTipsBubbleWindow.getBubbleLayout(), false);
            TextView content = (TextView) editBubbleTipsChildView.findViewById(R.id.edit_bubble_tips_tv);
            content.setText(mBubbleTipString);
            mTipsBubbleWindow.setChildView(editBubbleTipsChildView);
            mTipsBubbleWindow.getBubbleLayout().setRadius(Utility.getResDimention(R.dimen.dp_10));
        }
        // Offsets the bubble's triangle by half the button's width minus half its height. For
        // example, a 40×24 px button gives 20 − 12 = 8 px.
        mTipsBubbleWindow.setTriangleXOff(mTipsButton.getMeasuredWidth() / 2 - mTipsButton.getMeasuredHeight() / 2);
        mTipsBubbleWindow.show(mTipsButton, Gravity.BOTTOM, width);
    }
}

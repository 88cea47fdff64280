/*
 * A navigation bar view that builds its contents from the base_navigationbar layout and exposes
 * the title, left/right buttons, text buttons, subtitle, channel picker, divider and progress
 * spinner through show/hide, setter and listener methods. The constructor reads the styled flags
 * first, then findViews caches every child view, then initViews applies the flags, and every later
 * method works on those cached references. Several methods switch between a pair of mutually
 * exclusive controls on one side: the left image button and left text, or the right button and
 * right confirm text. Background colour and alpha changes write to the bar's containers rather
 * than only to this view.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCNavigationBar extends BaseLayout {
    private static final String TAG = "BCNavigationBar";

    private LinearLayout mContainer;

    private TextView mTitleTextView;
    private ImageView mLeftButton;
    private Button mRightButton;
    private ImageView mChannelSelImage;
    private TextView mSubTitleText;
    private View mDevider;
    private TextView mLeftTv;
    private TextView mRightTv;
    private View mLeftButtonLayout;

    /**
     * Read from styleable index 0 in the constructor; when true, initViews hides the divider and
     * clears the container background, and setBackgroundColor does nothing.
     */
    private boolean mTransparent;
    /**
     * Read from styleable index 1; when true, initViews swaps the left icon for the close
     * selector.
     */
    private boolean mIsClose;
    private View mImProgress;
    private RelativeLayout mActualContainer;
    /**
     * Set only when attrs are given, so a bar built from code alone never gets the status bar
     * spacer.
     */
    private boolean mWithStatus;

    public BCNavigationBar(Context context) {
        this(context, null);
    }

    public BCNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Attributes are read by position, so index 0 and 1 must match the order declared in
            // R.styleable.BCNavigationBar.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BCNavigationBar);
            mTransparent = typedArray.getBoolean(0, false);
            mIsClose = typedArray.getBoolean(1, false);
            mWithStatus = ImmersiveEffectUtil.navigationAddHolder();
            typedArray.recycle();
        }
        // The flags above must be set before these two calls: findViews reads mWithStatus and
        // initViews reads mTransparent and mIsClose, and initViews needs the views that findViews
        // caches.
        findViews();
        initViews();
    }

    public void findViews() {
        // Inflates with this as root, so the layout's views are attached to this bar, and each
        // lookup below searches that tree.
        mInflateLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.base_navigationbar, this);
        mContainer = (LinearLayout) mInflateLayout.findViewById(R.id.base_navigationbar);
        if (mWithStatus) {
            FrameLayout statusHolder = new FrameLayout(getContext());
            LinearLayout.LayoutParams statusHolderParam =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ImmersiveEffectUtil.getStatusBarHeight(getContext()));
            // Inserted at index 0, so the status bar spacer sits above every inflated child and
            // pushes the bar content down by the status bar height.
            mContainer.addView(statusHolder, 0, statusHolderParam);
        }
        mTitleTextView = (TextView) mInflateLayout.findViewById(R.id.base_navigationbar_title);
        mLeftButton = (ImageView) mInflateLayout.findViewById(R.id.base_left_button);
        mLeftButtonLayout = mInflateLayout.findViewById(R.id.base_left_button_layout);
        mRightButton = (Button) mInflateLayout.findViewById(R.id.base_right_button);
        mChannelSelImage = (ImageView) mInflateLayout.findViewById(R.id.channel_sel_image);
        mSubTitleText = (TextView) mInflateLayout.findViewById(R.id.sub_title_text);
        mDevider = mInflateLayout.findViewById(R.id.divider_line);
        mLeftTv = (TextView) mInflateLayout.findViewById(R.id.left_text_btn);
        mRightTv = (TextView) mInflateLayout.findViewById(R.id.confirm_text_button);
        mImProgress = mInflateLayout.findViewById(R.id.im_nav_progress);
        mActualContainer = (RelativeLayout) mInflateLayout.findViewById(R.id.actual_container);
    }

    /**
     * The spinner replaces the title; stopProgress reverses this by clearing the animation and
     * showing the title again.
     */
    public void showProgress() {
        mTitleTextView.setVisibility(View.GONE);
        mImProgress.setVisibility(View.VISIBLE);
        Animation rotateProgress = Utility.getRotateProgressAnimation();
        mImProgress.startAnimation(rotateProgress);
    }

    public void stopProgress() {
        mTitleTextView.setVisibility(View.VISIBLE);
        mImProgress.clearAnimation();
        mImProgress.setVisibility(View.GONE);
    }

    private void initViews() {
        if (mTransparent) {
            mDevider.setVisibility(View.GONE);
            mContainer.setBackgroundColor(Utility.getResColor(R.color.transparent));
        }
        if (mIsClose) {
            mLeftButton.setImageResource(R.drawable.nav_close_button_selector);
        }
    }

    /**
     * Beyond the view's own alpha, repaints the container as white (day) or black (night) with
     * alpha scaled to 0–255; for example alpha 0.5 gives (int) 127.5 = 127. This overwrites any
     * background set through setBackground or the transparent flag.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (!Utility.getIsNightMode()) {
            mContainer.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
        } else {
            mContainer.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
        }
    }

    /**
     * Colours the inner rl_bar_container instead of this view, and is ignored entirely for a
     * transparent bar.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if (!mTransparent) {
            View rlBarContainer = mInflateLayout.findViewById(R.id.rl_bar_container);
            rlBarContainer.setBackgroundColor(color);
        }
    }

    public void setBackground(int resId) {
        mContainer.setBackgroundResource(resId);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(int stringResId) {
        mTitleTextView.setText(stringResId);
    }

    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public void setDividerVisible(boolean isVisible) {
        // INVISIBLE rather than GONE, so hiding the divider keeps its space and the bar height
        // stays the same.
        mDevider.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showSubTitle(String subTitle) {
        mSubTitleText.setVisibility(View.VISIBLE);
        mSubTitleText.setText(subTitle);
    }

    public void hideSubTitle() {
        mSubTitleText.setVisibility(View.GONE);
    }

    public void setLeftButtonBackground(int resId) {
        mLeftButton.setImageResource(resId);
    }

    public void setRightButtonBackground(int resId) {
        mRightButton.setBackgroundResource(resId);
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Only swaps the cached reference; the new view is not added to the layout, but later
     * setTitle, progress and drop-down calls act on it.
     */
    public void setTitleTextView(TextView titleTextView) {
        this.mTitleTextView = titleTextView;
    }

    public ImageView getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    /**
     * Right button and right text share a slot: the button is removed with GONE and the text shown
     * in its place.
     */
    public void showConfirmTv(String content, View.OnClickListener listener) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(content);
        mRightTv.setOnClickListener(listener);
    }

    public void setConfirmEnable(boolean status) {
        mRightTv.setEnabled(status);
    }

    /**
     * Same switch as the two-argument form but keeps whatever click listener the text already has.
     */
    public void showConfirmTv(String content) {
        mRightButton.setVisibility(GONE);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(content);
    }

    public void hideRightTv() {
        mRightTv.setVisibility(GONE);
    }

    public void setRightTvListener(View.OnClickListener listener) {
        mRightTv.setOnClickListener(listener);
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public void showChannelSelView() {
        mChannelSelImage.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a 3dp padding on every side so the avatar image sits inset inside the selector.
     */
    public void showChannelSelView(int channelAvatar) {
        mChannelSelImage.setImageResource(channelAvatar);
        int padding = (int) Utility.getResDimention(R.dimen.dp_3);
        mChannelSelImage.setPadding(padding, padding, padding, padding);
        mChannelSelImage.setVisibility(View.VISIBLE);
    }

    public void hideChannelSelView() {
        mChannelSelImage.setVisibility(View.GONE);
    }

    public void setChannelSelectClickListener(View.OnClickListener listener) {
        mChannelSelImage.setOnClickListener(listener);
    }

    public void hideSaveButton() {
        // INVISIBLE keeps the right button's space so the title does not shift.
        mRightButton.setVisibility(View.INVISIBLE);
    }

    public void setRightConfirmTvInvisible() {
        mRightTv.setVisibility(View.INVISIBLE);
    }

    /**
     * A null listener is only logged and ignored, so the previous listener stays attached; the
     * icon layout and the left text share the same listener.
     */
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        if (onBackClickListener == null) {
            Log.e(TAG, "(setOnBackClickListener) --- onBackClickListener is null");
        } else {
            mLeftButtonLayout.setOnClickListener(onBackClickListener);
            mLeftTv.setOnClickListener(onBackClickListener);
        }
    }

    /**
     * A null listener is logged and ignored; otherwise the right button and right text both get
     * it, whichever one is showing.
     */
    public void setOnDoneClickListener(View.OnClickListener onDoneClickListener) {
        if (onDoneClickListener == null) {
            Log.e(getClass().getName(), "(setOnDoneClickListener) --- " +
                    "onDoneClickListener is null");
        } else {
            mRightButton.setOnClickListener(onDoneClickListener);
            mRightTv.setOnClickListener(onDoneClickListener);
        }

    }

    /**
     * Switches both sides to text with cancel/save labels but sets no listeners; those come from
     * setOnBackClickListener and setOnDoneClickListener. The right button becomes INVISIBLE here,
     * unlike the GONE used by showConfirmTv.
     */
    public void showEditPageBarMode() {
        mLeftButtonLayout.setVisibility(View.GONE);
        mRightButton.setVisibility(View.INVISIBLE);
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(R.string.common_dialog_cancel_button);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.common_dialog_save_button);
    }

    /**
     * Left text and left icon layout are exclusive; showLeftButton switches back.
     */
    public void showLeftTv(String content) {
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(content);
        mLeftButtonLayout.setVisibility(GONE);
    }

    public void showLeftTv(String content, OnClickListener listener) {
        mLeftTv.setVisibility(View.VISIBLE);
        mLeftTv.setText(content);
        mLeftTv.setOnClickListener(listener);
        mLeftButtonLayout.setVisibility(GONE);
    }

    public void showLeftButton() {
        mLeftTv.setVisibility(View.GONE);
        mLeftButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Set the Right Textview Size
     *
     * @param size text size in pixels
     */
    public void setRightTextSize(float size) {
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Combines showLeftTv and showConfirmTv, so both sides show text with their own listeners and
     * the right button is GONE.
     */
    public void showEditMode(View.OnClickListener listenerLeft, View.OnClickListener listenerRight) {
        showLeftTv(Utility.getResString(R.string.common_dialog_cancel_button), listenerLeft);
        showConfirmTv(Utility.getResString(R.string.common_dialog_save_button), listenerRight);
    }

    public TextView getLeftTv() {
        return mLeftTv;
    }

    public RelativeLayout getActualContainer() {
        return mActualContainer;
    }

    /**
     * Selected is set to the opposite of enabled on all four controls, so selector drawables keyed
     * on the selected state can draw the disabled look.
     */
    public void setTitleBtnsEnable(boolean isEnable) {
        getLeftButton().setEnabled(isEnable);
        getLeftButton().setSelected(!isEnable);

        getLeftTv().setEnabled(isEnable);
        getLeftTv().setSelected(!isEnable);
        getRightButton().setEnabled(isEnable);
        getRightButton().setSelected(!isEnable);

        getRightTv().setEnabled(isEnable);
        getRightTv().setSelected(!isEnable);
    }

    /**
     * Shows the pull-down arrow and makes the title forward its clicks to the same listener,
     * passing the arrow view, so the listener receives that view whether the title or the arrow
     * was tapped.
     */
    public void setTitleDropDown(final OnClickListener titleDropDown) {
        mContainer.findViewById(R.id.im_pull_down).setVisibility(View.VISIBLE);
        mTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleDropDown.onClick(mContainer.findViewById(R.id.im_pull_down));
            }
        });
        mContainer.findViewById(R.id.im_pull_down).setOnClickListener(titleDropDown);
    }

    /**
     * Only toggles the arrow's selected state; the arrow's drawable decides how up versus down is
     * shown.
     */
    public void setPullUpSelected(boolean isPullDown) {
        mContainer.findViewById(R.id.im_pull_down).setSelected(isPullDown);
    }

    /**
     * Clickable and text colour change together, with the fixed grey colour standing for the
     * disabled look; setEnabled is not touched.
     */
    public void setRightTvClickable(boolean status) {
        if (status) {
            mRightTv.setClickable(true);
            mRightTv.setTextColor(Utility.getResColor(R.color.right_top_button_text_color_selector));
        } else {
            mRightTv.setClickable(false);
            mRightTv.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
        }
    }

    /**
     * Looks up tv_login from this view instead of mContainer, then shows it with the given
     * listener; HideLoginButton uses the same lookup.
     */
    public void AddLoginButton(View.OnClickListener listener) {
        View loginButton = findViewById(R.id.tv_login);
        loginButton.setVisibility(VISIBLE);
        loginButton.setOnClickListener(listener);
    }

    public void HideLoginButton() {
        View loginButton = findViewById(R.id.tv_login);
        loginButton.setVisibility(GONE);
    }
}

/*
 * Inflates a shared input layout with a bottom divider line, an error row and a tips button, and
 * exposes methods that show or hide an error message and restyle the line to match. Each
 * constructor inflates the layout and then wires the tips button to onShowErrorBubbleTips, which
 * builds a BCBubblePopupWindow on first use and anchors it below the button. The tips button only
 * appears when setIsCanShowTipsButton has enabled it and a showError call also asks for it.
 * mIsBottom, set by setBottomLine, decides which line background hideError restores.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCBaseInputView extends LinearLayout implements InputErrorTipsInterface {
    protected LinearLayout mContainer;

    protected View mLine;

    protected View mErrorLl;

    protected TextView mErrorTv;

    protected View mRelativeLayout;

    protected View mTipsButton;

    /**
     * Gate for the tips button; it starts false, so every showError call hides the button until
     * setIsCanShowTipsButton(true, ...) runs.
     */
    protected boolean mIsCanShowTipsButton = false;

    protected BCBubblePopupWindow mTipsBubbleWindow;

    protected String mBubbleTipString;

    /**
     * Remembered so that hideError can put back the same line background that setBottomLine chose.
     */
    private boolean mIsBottom;

    public BCBaseInputView(Context context) {
        super(context);
        init(context);
        initListener();
    }

    public BCBaseInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initListener();
    }

    public BCBaseInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initListener();
    }

    /**
     * With attachToRoot true, inflate returns this view itself, so the lookups below search the
     * children just added.
     */
    private void init(Context context) {
        final View contentView = LayoutInflater.from(context)
                .inflate(R.layout.base_input_layout, this, true);

        mContainer = contentView.findViewById(R.id.base_input_container_layout);

        mLine = contentView.findViewById(R.id.input_bottom_line);
        mErrorLl = contentView.findViewById(R.id.error_tip);
        mErrorTv = contentView.findViewById(R.id.tv_tip);
        mRelativeLayout = contentView.findViewById(R.id.rl_bottom);
        mTipsButton = contentView.findViewById(R.id.tips_button);
    }

    /**
     * Must run after init, because mTipsButton is only assigned there.
     */
    private void initListener() {
        mTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowErrorBubbleTips();
            }
        });
    }

    @Override
    public void onShowErrorBubbleTips() {
        Activity activity;
        // The cast throws ClassCastException when the view was inflated with a non-Activity
        // context; that case returns without showing the bubble.
        try {
            activity = (Activity) getContext();
            if (activity == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // Screen width in pixels, which show uses to keep the bubble's leg over the anchor near
        // the right edge.
        int screenWeight = screenSize.x;

        // The bubble is built once, so its text comes from the first call; later changes to
        // mBubbleTipString do not reach an already built bubble.
        if (mTipsBubbleWindow == null) {
            mTipsBubbleWindow = new BCBubblePopupWindow(getContext());
            View child = LayoutInflater.from(getContext()).inflate(R.layout.edit_bubble_tips_layout, mTipsBubbleWindow.getBubbleLayout(), false);
            TextView tips = (TextView) child.findViewById(R.id.edit_bubble_tips_tv);
            tips.setText(mBubbleTipString);
            mTipsBubbleWindow.setChildView(child);
            mTipsBubbleWindow.getBubbleLayout().setRadius(Utility.getResDimention(R.dimen.dp_10));
        }
        // Shifts the leg by half the difference between the button's width and height, for example
        // (60 / 2) - (40 / 2) = 10 px.
        mTipsBubbleWindow.setTriangleXOff(mTipsButton.getMeasuredWidth() / 2 - mTipsButton.getMeasuredHeight() / 2);
        // show toggles, so tapping the button while the bubble is open dismisses it.
        mTipsBubbleWindow.show(mTipsButton, Gravity.BOTTOM, screenWeight);
    }

    @Override
    public void setIsCanShowTipsButton(boolean provideTips, String string) {
        mBubbleTipString = string;
        mIsCanShowTipsButton = provideTips;
    }

    public void setBottomLine(boolean isShowBottom) {
        mIsBottom = isShowBottom;
        mLine.setBackgroundResource(mIsBottom ? R.drawable.null_shape : R.color.divider2);
    }

    public void showError(String errorStr) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(errorStr);
        // This overload and the int overload always hide the tips button.
        showOrHideTipsButton(false);
        mLine.setBackgroundResource(R.color.common_red_text);
    }

    public void showError(int res) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(res);
        showOrHideTipsButton(false);
        mLine.setBackgroundResource(R.color.common_red_text);
    }

    public void showError(String errorStr, boolean isShowTipsButton) {
        mErrorLl.setVisibility(VISIBLE);
        mErrorTv.setText(errorStr);
        showOrHideTipsButton(isShowTipsButton);
        mLine.setBackgroundResource(R.color.common_red_text);
    }

    public void hideError() {
        mErrorLl.setVisibility(GONE);
        mErrorTv.setText("");
        // Leaves the tips button visibility as the last showError set it.
        mLine.setBackgroundResource(mIsBottom ? R.drawable.null_shape : R.color.divider2);
    }

    public boolean isShowingError() {
        // Error state is read from the error row's visibility rather than kept in a separate flag.
        return mErrorLl.getVisibility() == VISIBLE;
    }

    protected void showOrHideTipsButton(boolean isShowTipsButton) {
        // Both the stored permission and the caller's request must be true.
        if (mIsCanShowTipsButton && isShowTipsButton) {
            mTipsButton.setVisibility(VISIBLE);
        } else {
            mTipsButton.setVisibility(GONE);
        }
    }

    public void setBottomLineRightMargin() {
        // The cast needs the line's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) mLine.getLayoutParams();
        // On API 17 and later the end margin follows layout direction; older versions only have
        // rightMargin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginEnd((int)Utility.getResDimention(R.dimen.dp_15));
        } else {
            layoutParams.rightMargin = (int)Utility.getResDimention(R.dimen.dp_15);
        }
        mLine.setLayoutParams(layoutParams);
    }
}

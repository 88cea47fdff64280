/*
 * A popup that slides up from the bottom edge of the screen. An animator runs a value from 0 to
 * mDuration over mDuration milliseconds, and each frame moves the window upward by that fraction
 * of the content height plus 30 dp, keeping it centered across the screen. The first frame shows
 * the window and later frames only move it. mIsShowingAnim blocks a second slide while one is
 * running.
 */
package com.android.bc.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

/**
 * @describe: A common popWindow for showing tip messages
 */
public class CommonTipPopWindow extends PopupWindow {
    public static final int ALWAYS_SHOW = -1;

    /**
     * Static and public, so a change affects every instance, both the animation length and the
     * value range.
     */
    public static int mDuration = 2000;

    private ValueAnimator mAnimator;//anim

    private boolean mIsShowingAnim;
    private int mShowTime = 5000;


    public CommonTipPopWindow() {
    }

    /**
     * show the window sliding up from the bottom of the screen
     *
     * @param contentView the measured content of the window
     * @param parent      the view the window is shown in
     */
    public void showAnim(final View contentView, final View parent) {
        // A call made while the slide is running is ignored. The flag is set at animation start
        // and cleared at its end.
        if (mIsShowingAnim)
            return;
        setTouchable(true);
        setOutsideTouchable(true);
        // Because the value ends at mDuration, curValue / mDuration goes from 0 to 1 however long
        // the duration is.
        mAnimator = ValueAnimator.ofFloat(0f, mDuration);
        mAnimator.setDuration(mDuration);
        // Measured sizes are 0 unless contentView has been measured before this call, and they are
        // captured once for the whole animation.
        final int viewHeight = contentView.getMeasuredHeight();
        final int viewWidth = contentView.getMeasuredWidth();

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float curValue = (float) animation.getAnimatedValue();
                // Worked example: a 2000 px screen, a 100 px view and 30 dp = 90 px give y = 2000
                // at the start, 1905 halfway and 1810 at the end.
                int yPos = (int) (GlobalApplication.getInstance().getScreenHeight() - ((viewHeight + Utility.dip2px(30f)) * curValue / mDuration));
                int xPos = (GlobalApplication.getInstance().getScreenWidth() - viewWidth) / 2;
                if (!isShowing()) {
                    showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
                } else {
                    update(xPos, yPos, getWidth(), getHeight());
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsShowingAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsShowingAnim = false;
                if (mShowTime > 0) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    public void setShowTime(int mShowTime) {
        this.mShowTime = mShowTime;
    }
}

/*
 * An image view that shows a loading drawable chosen by night mode and spins it with a property
 * animator. startAnimation builds an endless linear rotation of one turn per second, and
 * mIsAnimationOn keeps a second call from starting another animator. Hiding the view stops the
 * spin. When the spin is off, isInRetryMode reports true and isAnimationOn reports false.
 */
package com.android.bc.component;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * 用于显示正在加载中的组件
 */
public class LoadingImage extends AppCompatImageView {
    private ObjectAnimator mAnimator;
    private boolean mIsAnimationOn;
    /**
     * Picked once per instance at construction; setLoadImgRes replaces it and updates the image.
     */
    private int mLoadImgRes = Utility.getIsNightMode() ? R.drawable.loading_img_dark : R.drawable.loading_img;

    public LoadingImage(Context context) {
        super(context);
        mIsAnimationOn = false;
        init();
    }

    public LoadingImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mIsAnimationOn = false;
        init();
    }

    public LoadingImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsAnimationOn = false;
        init();
    }

    private void init() {
        setImageResource(mLoadImgRes);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE stop the rotation; making the view visible again does not
        // restart it.
        if (visibility != View.VISIBLE) {
            stopAnimation();
        }
    }

    public void stopAnimation() {
        if (mIsAnimationOn && mAnimator != null) {
            if (mAnimator.isStarted()) {
                // end() jumps to the final value of 360 degrees, which looks the same as 0, so the
                // image stops upright.
                mAnimator.end();
                mIsAnimationOn = false;
            }
        }
    }

    public void startAnimation() {
        if (!mIsAnimationOn) {
            // A new animator is made on each start, running 0 to 180 to 360 degrees; the linear
            // interpolator keeps the speed constant over 1000 ms per turn.
            mAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 180f, 360f);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(Animation.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setDuration(1000);
            mAnimator.start();

            mIsAnimationOn = true;
        }
    }

    public boolean isInRetryMode() {
        return !mIsAnimationOn;
    }

    public void setLoadImgRes(int drawId) {
        mLoadImgRes = drawId;
        setImageResource(mLoadImgRes);
    }

    public boolean isAnimationOn() {
        return mIsAnimationOn;
    }

}

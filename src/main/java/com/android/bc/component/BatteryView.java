/*
 * Draws a horizontal battery icon: a grey nub at the right, a grey frame, and a fill bar whose
 * width follows a percentage. Sizes come from the measured width in onMeasure, and the fill uses a
 * flat color or, for the high color, a three-stop gradient. A charging mode uses a repeating
 * ValueAnimator that sweeps the fill from the current level to 100 every two seconds. It is
 * cancelled on detach and restarted on attach while the mode is on.
 */
package com.android.bc.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BatteryView extends View {
    int mMeasuredHeight;
    private int mMeasuredWidth;
    private int mPercentage;
    private int mHeadHeight;
    private int mFrameWidth;
    private int mColor = Color.GREEN;
    private ValueAnimator animAC;
    /**
     * Fill level while charging, fed by the animator. The fill width uses it instead of
     * mPercentage while mOnAnim is true.
     */
    private float mAnimPercentage;
    Paint mPaint;
    private boolean mOnAnim;
    private final int HIGH_COLOR = Color.rgb(0x00, 0x9d, 0xe1);
    private final int MID_COLOR = Color.rgb(0xff, 0xb6, 0x5f);
    private final int LOW_COLOR = Color.rgb(0xff, 0x5e, 0x62);

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredHeight = getMeasuredHeight();
        mMeasuredWidth = getMeasuredWidth();
        // The nub width is 1/12 of the view width and the frame thickness 1/10; for a 120 px wide
        // view that gives 10 and 12 px.
        mHeadHeight = mMeasuredWidth / 12;
        mFrameWidth = mMeasuredWidth / 10;
    }

    public void startChargeAnimation() {
        mOnAnim = true;
        // Charging always starts the sweep at the current level and uses the gradient color.
        mAnimPercentage = mPercentage;
        mColor = HIGH_COLOR;
        setACAnimation();
    }

    public void setBatteryPercentage(int percentage) {
        mPercentage = percentage;
        // Above 29 gives HIGH_COLOR, 10 to 29 gives MID_COLOR, and 9 or less gives LOW_COLOR.
        if (percentage > 49) {
            mColor = HIGH_COLOR;
        } else if (percentage > 29) {
            mColor = HIGH_COLOR;
        } else if (percentage > 9) {
            mColor = MID_COLOR;
        } else {
            mColor = LOW_COLOR;
        }
        invalidate();
    }

    public void stopChargingAnimation() {
        mOnAnim = false;
        if (animAC != null) {
            animAC.cancel();
        }
        // Sets the color for the stored level again, replacing the HIGH_COLOR forced by
        // startChargeAnimation.
        setBatteryPercentage(mPercentage);
    }

    public boolean isOnChargingAnimation() {
        return mOnAnim;
    }

    public void setACAnimation() {
        // Cancels any running animator first, so that only one ever updates the fill.
        if (animAC != null) {
            animAC.cancel();
        }
        animAC = ValueAnimator.ofInt((int) mAnimPercentage, 100);
        animAC.setDuration(2000);
        animAC.setInterpolator(new LinearInterpolator());
        // Each repeat starts again from the value at creation, so the fill jumps back to that
        // level and climbs to 100 again.
        animAC.setRepeatCount(ValueAnimator.INFINITE);
        animAC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimPercentage = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animAC.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator, so it is rebuilt from the stored level when the view
        // comes back while still in charging mode.
        if (mOnAnim && (animAC == null || !animAC.isRunning())) {
            mAnimPercentage = mPercentage;
            setACAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animAC != null) {
            animAC.cancel();
        }
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeader(canvas);
        drawBody(canvas);

        drawInner(canvas);
    }

    private void drawInner(Canvas canvas) {
        int left = mFrameWidth;
        // Inner width is the view width minus the frame on each side and the nub. For width 120
        // that is 98 − 12 = 86, so 50% fills 43 px. The non-animated branch uses int math before
        // converting to float.
        int right = mMeasuredWidth - mFrameWidth - mHeadHeight;

        int innerWidth = right - left;
        float batteryWidth;
        if (mOnAnim) {
            batteryWidth = mAnimPercentage * innerWidth / 100;
        } else {
            batteryWidth = mPercentage * innerWidth / 100;
        }
        if (mColor != HIGH_COLOR) {
            mPaint.setColor(mColor);
        } else {
            // The gradient runs only from the frame edge to the end of the fill, so all three
            // stops always fit inside the filled part.
            Shader backGradient;
            backGradient = new LinearGradient(
                    mFrameWidth,
                    mFrameWidth,
                    mFrameWidth + batteryWidth,
                    mFrameWidth,
                    new int[]{
                            Utility.getResColor(R.color.gradient_start),
                            Utility.getResColor(R.color.common_blue),
                            Utility.getResColor(R.color.gradient_end)},
                    null,
                    Shader.TileMode.CLAMP);
            mPaint.setShader(backGradient);
        }
        canvas.drawRect(mFrameWidth,
                mFrameWidth,
                mFrameWidth + batteryWidth,
                mMeasuredHeight - mFrameWidth,
                mPaint);
        // Removing the shader keeps the header and body plain on the next draw, since they share
        // this paint.
        mPaint.setShader(null);
    }

    private void drawBody(Canvas canvas) {
        int top;
        int left;
        int right;
        int bottom;
        left = 0;
        top = 0;
        right = mMeasuredWidth - mHeadHeight;
        bottom = mMeasuredHeight;

        mPaint.setColor(Color.rgb(0xCa, 0xCa, 0xCa));

        canvas.save();
        // DIFFERENCE removes the inner area from the clip, so the rounded rectangle shows only as
        // the frame ring around the fill.
        canvas.clipRect(
                mFrameWidth,
                mFrameWidth,
                mMeasuredWidth - mFrameWidth - mHeadHeight,
                mMeasuredHeight - mFrameWidth,
                Region.Op.DIFFERENCE);
        canvas.drawRoundRect(new RectF(left, top, right, bottom),
                dip2px(2),
                dip2px(2),
                mPaint);

        canvas.restore();
    }

    public float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    private void drawHeader(Canvas canvas) {
        int left;
        int top;
        int right;
        int bottom;
        left = mMeasuredWidth - mHeadHeight;
        // The nub covers the middle half of the height; for a 40 px tall view it spans y 10 to 30.
        top = mMeasuredHeight / 4;
        right = mMeasuredWidth;
        bottom = top * 3;
        mPaint.setColor(Color.rgb(0xCa, 0xCa, 0xCa));
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}

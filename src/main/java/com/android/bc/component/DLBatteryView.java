/*
 * Draws a horizontal battery icon: a white frame with a small terminal on the right and an inner
 * fill whose width scales with a 0–100 level. onMeasure caches the view size and derives the frame
 * and terminal sizes, so drawing depends on a measure pass having run first. setBatteryPercentage
 * stores the level, picks a fill colour and redraws. startChargeAnimation switches drawing to
 * mAnimPercentage, which a repeating animator drives from the current level up to 100. The
 * animator is cancelled on detach and started again on attach while mOnAnim is still set.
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

public class DLBatteryView extends View {
    private int mColor = Color.GREEN;
    private int mPercentage;
    private float mAnimPercentage;
    private boolean mOnAnim;
    /**
     * Besides being a fill colour, this value acts as a marker: drawInner paints a gradient
     * instead of a solid colour whenever mColor equals it.
     */
    private final int HIGH_COLOR = Color.rgb(0x00, 0x9d, 0xe1);
    private final int MID_COLOR = Color.rgb(0xff, 0xb6, 0x5f);
    private final int LOW_COLOR = Color.rgb(0xff, 0x5e, 0x62);
    int mMeasuredHeight;
    private int mMeasuredWidth;
    /**
     * Horizontal width of the terminal, which is also reserved on the right of the body; set to
     * one twelfth of the width.
     */
    private int mHeadHeight;
    /**
     * Thickness of the white frame on every side, one tenth of the width; the fill is inset by
     * this amount.
     */
    private int mFrameWidth;
    Paint mPaint;
    int mTop;
    private ValueAnimator animAC;

    public DLBatteryView(Context context) {
        super(context);
        init();
    }

    public DLBatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DLBatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // Example: a width of 120 gives a terminal 10 px wide and a frame 12 px thick.
        mHeadHeight = mMeasuredWidth / 12;
        mFrameWidth = mMeasuredWidth / 10;
    }

    /**
     * The animation starts at the current static level, and the colour is forced to HIGH_COLOR so
     * the gradient fill is used for the whole animation.
     */
    public void startChargeAnimation() {
        mOnAnim = true;
        mAnimPercentage = mPercentage;
        mColor = HIGH_COLOR;
        setACAnimation();
    }

    /**
     * Levels from 30 up get HIGH_COLOR, 10–29 get MID_COLOR, and anything lower gets LOW_COLOR;
     * for example 35 maps to HIGH and 15 to MID. The value is not clamped.
     */
    public void setBatteryPercentage(int percentage) {
        mPercentage = percentage;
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

    /**
     * Calling setBatteryPercentage restores the colour that startChargeAnimation overwrote and
     * triggers a redraw at the static level.
     */
    public void stopChargingAnimation() {
        mOnAnim = false;
        if (animAC != null) {
            animAC.cancel();
        }
        setBatteryPercentage(mPercentage);
    }

    public boolean isOnChargingAnimation() {
        return mOnAnim;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the animator but leaves mOnAnim true, so this restarts it from
        // mPercentage rather than from the last animated value.
        if (mOnAnim) {
            startChargeAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animAC != null) {
            animAC.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Any earlier animator is cancelled first so update listeners from older runs do not keep
     * firing. Each 2-second linear cycle counts from the start level to 100 and then repeats
     * without end.
     */
    public void setACAnimation() {
        if (animAC != null) {
            animAC.cancel();
        }
        animAC = ValueAnimator.ofInt((int) mAnimPercentage, 100);
        animAC.setDuration(2000);
        animAC.setInterpolator(new LinearInterpolator());
        animAC.setRepeatCount(ValueAnimator.INFINITE);
        animAC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so the cast unboxes the value before it is stored
                // in the float field.
                mAnimPercentage = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animAC.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: drawBody clips out the inner area, so the fill drawn last sits inside
        // the frame's hole.
        drawHeader(canvas);
        drawBody(canvas);
        drawInner(canvas);
    }

    private void drawInner(Canvas canvas) {
        int left = mFrameWidth;
        int right = mMeasuredWidth - mFrameWidth - mHeadHeight;
        // Example: width 120 gives left 12, right 120 - 12 - 10 = 98, so the inner width is 86.
        int innerWidth = right - left;

        float batteryWidth;
        if (mOnAnim) {
            batteryWidth = mAnimPercentage * innerWidth / 100;
        } else {
            // This is integer arithmetic, so the result is truncated: a level of 33 with an inner
            // width of 86 gives 2838 / 100 = 28 px.
            batteryWidth = mPercentage * innerWidth / 100;
        }
        if (mColor != HIGH_COLOR) {
            mPaint.setColor(mColor);
        } else {
            // The gradient ends where the fill ends, so the full three-colour ramp is compressed
            // into whatever width the current level gives.
            LinearGradient backGradient = new LinearGradient(mFrameWidth, mFrameWidth, mFrameWidth + batteryWidth, mFrameWidth,
                    new int[] {Utility.getResColor(R.color.gradient_start),
                            Utility.getResColor(R.color.common_blue),
                            Utility.getResColor(R.color.gradient_end)},
                    null, Shader.TileMode.CLAMP);
            mPaint.setShader(backGradient);
        }
        canvas.drawRect(mFrameWidth, mFrameWidth, mFrameWidth + batteryWidth, mMeasuredHeight - mFrameWidth, mPaint);
        // mPaint is shared by all draw steps, and a set shader overrides the colour, so the shader
        // is cleared before the next frame's header and body are drawn in white.
        mPaint.setShader(null);
    }

    private void drawBody(Canvas canvas) {
        int left = 0;
        int right = mMeasuredWidth - mHeadHeight;
        int top = 0;
        int bottom = mMeasuredHeight;
        mPaint.setColor(Color.WHITE);
        canvas.save();
        // The DIFFERENCE clip excludes the inner rectangle, so the rounded rectangle only paints a
        // ring whose thickness is mFrameWidth.
        canvas.clipRect(mFrameWidth, mFrameWidth, mMeasuredWidth - mFrameWidth - mHeadHeight, mMeasuredHeight - mFrameWidth, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(new RectF(left, top, right, bottom), dip2px(2), dip2px(2), mPaint);
        canvas.restore();
    }

    public float dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Scales by screen density and adds 0.5; for example, 2 dp at density 3 returns 6.5.
        return (dpValue * scale + 0.5f);
    }

    private void drawHeader(Canvas canvas) {
        int left = mMeasuredWidth - mHeadHeight;
        int right = mMeasuredWidth;
        // The terminal covers the middle half of the height; a height of 42 gives top 10 and
        // bottom 30 after integer division.
        int top = mMeasuredHeight / 4;
        int bottom = top * 3;
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}

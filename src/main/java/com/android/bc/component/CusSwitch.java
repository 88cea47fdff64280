/*
 * Draws an animated on/off switch entirely on a Canvas: a pill-shaped blue track, a white layer
 * that shrinks to reveal it, and a round knob that slides and stretches. state moves through off,
 * pressed-while-off, pressed-while-on and on, driven by onTouchEvent or setState, while lastState
 * keeps the value before the last step. Those methods set animation counters to 1 and redraw. Each
 * onDraw lowers the counters, derives scale, offset and knob shape from them and from the state
 * pair, and requests another frame until all reach 0. The geometry is computed in onSizeChanged.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class CusSwitch extends View {

    /*
    * Switch state constant
    * */
    private static final int STATE_SWITCH_OFF = 1;
    /**
     * The order makes state minus lastState name the step: +1 off to pressed, +2 pressed to on, -1
     * on to pressed, -2 pressed to off.
     */
    private static final int STATE_SWITCH_OFF2 = 2;
    private static final int STATE_SWITCH_ON2 = 3;
    private static final int STATE_SWITCH_ON = 4;

    /**
     * The width of the view
     * */
    private int mWidth;

    /**
     * The height of the view
     * */
    private int mHeight;

    private Paint backgroundWhenOn;
    private Paint backgroundWhenOff;
    private Paint button;
    private Paint buttonStroke;
    private Paint buttonStroke1;

    /**
     * background shape parameters
     * */
    private float sTop;
    private float sLeft;
    private float sRight;
    private float sBottom;
    private float sWidth;
    private float sHeight;
    private float sCenterX;
    private float sCenterY;
    private float sScaleCenterX;
    private float sScale;

    /**
     * switch button state
     * */
    private int state = STATE_SWITCH_OFF;
    private int lastState = state;

    private final Path sPath = new Path();
    /**
     * Counters run from 1 down to 0: sAnim drives the white layer, bAnim the knob's slide and
     * bDeformationAnim its stretch.
     */
    private float sAnim = 0;
    private float bAnim = 0;
    private float bDeformationAnim = 0;

    private boolean isOn = false;

    /**
     * circular button animation parameter
     * */
    private float bTop;
    private float bLeft;
    private float bRight;
    private float bBottom;
    private float bWidth;
    private float bRadius;
    private float bStrokWidth;

    /**
     * button deformation
     * */
    private float bOffset;
    private final Path bPath = new Path();
    private final RectF bRectF = new RectF();

    /**
     * translate
     **/
    private float bOnLeftX;
    /**
     * bOn2LeftX is the on position moved left by bOffset, so the stretched knob in the
     * pressed-while-on state keeps its right edge where the round knob had it.
     */
    private float bOn2LeftX;
    private float bOffLeftX;
    private float bOff2LeftX;

    /**
     * With factor 2 this returns the input to the fourth power, so a counter at 0.5 maps to
     * 0.0625.
     */
    private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2.0f);

    private SwitchListener mSwitchListener;

    public CusSwitch(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CusSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public CusSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Called at the start of each onDraw, so the paints are null until the first draw.
     */
    private void initPaint() {
        backgroundWhenOn = new Paint();
        backgroundWhenOn.setStrokeWidth(0);
        backgroundWhenOn.setAntiAlias(true);
        backgroundWhenOn.setStyle(Paint.Style.FILL);
        backgroundWhenOn.setColor(0xFF009DE1);

        backgroundWhenOff = new Paint();
        backgroundWhenOff.setStrokeWidth(1);
        backgroundWhenOff.setAntiAlias(true);
        backgroundWhenOff.setStyle(Paint.Style.FILL);
        backgroundWhenOff.setColor(0xFFFFFFFF);

        button = new Paint();
        button.setAntiAlias(true);
        button.setStyle(Paint.Style.FILL);
        button.setColor(0xFFFFFFFF);

        buttonStroke = new Paint();
        buttonStroke.setAntiAlias(true);
        buttonStroke.setStrokeWidth((float) 4);
        buttonStroke.setStyle(Paint.Style.STROKE);
        buttonStroke.setColor(0xFFCCCCCC);

        buttonStroke1 = new Paint();
        buttonStroke1.setAntiAlias(true);
        buttonStroke1.setStrokeWidth((float) 4);
        buttonStroke1.setStyle(Paint.Style.STROKE);
        buttonStroke1.setColor(0xFFCCCCCC);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Otherwise the width is 56 dp plus horizontal padding, capped by an AT_MOST limit: at
        // density 2.0, (int)(112 + 0.5) = 112 px before padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = width;
        } else {
            width = (int) (56 * getResources().getDisplayMetrics().density + 0.5f) + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            // The height is always derived from the width, even in EXACTLY mode: a 112 px width
            // gives (int)67.2 = 67.
            height = (int) (width * 0.6);
        } else {
            height = (int) (width * 0.6) + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        sTop = 0;
        sLeft = 0;
        sRight = mWidth;
        sBottom = mHeight;
        sWidth = sRight - sLeft;
        sHeight = sBottom - sTop;
        sCenterX = (sRight + sLeft) / 2f;
        sCenterY = (sBottom + sTop) / 2f;
        sPath.reset();
        // The rect's right is sBottom, so the first arc is the left half of a circle as tall as
        // the view; moving the rect to the right end adds the other half, and close joins them
        // into a pill.
        RectF sRectF = new RectF(sLeft, sTop, sBottom, sBottom);
        sPath.arcTo(sRectF, 90, 180);
        sRectF.left = sRight - sBottom;
        sRectF.right = sRight;
        sPath.arcTo(sRectF, 270, 180);
        sPath.close();

        bTop = 0;
        bLeft = 0;
        bRight = bBottom = sBottom;
        bWidth = bRight - bLeft;
        // For a 60 px tall view: bRadius = 30 * 0.9 = 27, bOffset = 8.1 and bStrokWidth = 3.
        bRadius = (sBottom - sTop) / 2f * 0.9f;
        bOffset = bRadius * 0.3f;
        bStrokWidth = (sBottom - sTop) / 2f - bRadius;

        // For a 100 px wide, 60 px tall view the knob's left edge is 0 when off, 40 when on and
        // 31.9 when pressed while on.
        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOffLeftX = 0;
        bOff2LeftX = 0;

        bRectF.left = bLeft;
        bRectF.right = bRight;
        // Inset by half the stroke width so the knob's stroke stays inside its square.
        bRectF.top = bTop + bStrokWidth / 2f;
        bRectF.bottom = bBottom - bStrokWidth / 2f;

        sScale = 1 - bStrokWidth / sHeight;

        sScaleCenterX = sWidth - (sBottom - sTop) / 2f;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        initPaint();
        super.onDraw(canvas);
        // Everything is drawn at 90% size about the center, leaving a margin inside the view
        // bounds.
        canvas.scale(0.9f, 0.9f, sCenterX, sCenterY);

        // "on" background and its border
        canvas.drawPath(sPath, backgroundWhenOn);
        canvas.drawPath(sPath, buttonStroke1);

        /**
        * The variable range between 0 and 1 is convenient to achieve animation effects
        */
        sAnim = sAnim - 0.1 > 0 ? sAnim - 0.1f : 0;
        // Each frame takes 0.1 off every counter, floored at 0, so a counter set to 1 lasts about
        // ten frames.
        bAnim = bAnim - 0.1 > 0 ? bAnim - 0.1f : 0;
        bDeformationAnim = bDeformationAnim - 0.1f > 0 ? bDeformationAnim - 0.1f : 0;
        // anim interpolator
        float asAnim = aInterpolator.getInterpolation(sAnim);
        float abAnim = aInterpolator.getInterpolation(bAnim);
        float abDeformationAnim = aInterpolator.getInterpolation(bDeformationAnim);

        isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2 ? true : false;

        /*
        * The range of anim parameters was initially set at 0 to 1, After a series of more complex conversions to anim, the scale range of the white background is:
        * OFF: 1~0, ON:0~1
        * */
        float scale = isOn ? asAnim : 1 - asAnim;
        // Turning on, asAnim falls from 1 to 0, so the white layer shrinks away and the blue track
        // shows; turning off, 1 - asAnim grows it back. The pivot moves toward bOnLeftX + bRadius
        // while the layer shrinks and back to the center while it grows.
        float scaleTranslate = (bOnLeftX + bRadius - sCenterX) * (isOn ? 1 - asAnim : asAnim);
        canvas.save();
        canvas.scale(scale, scale, sCenterX + scaleTranslate, sCenterY);
        canvas.drawPath(sPath, backgroundWhenOff);
        canvas.restore();

        // draw button
        canvas.save();

        // Configuration Deformation Parameters
        boolean is3or2 = state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2 ? true : false;
        // In the pressed states b rises from 0 to 1 as the counter falls, stretching the knob; in
        // off and on it falls back to 0, restoring the circle.
        float b = is3or2 ? 1 - abDeformationAnim : abDeformationAnim;
        // Configuration Deformation
        if (abDeformationAnim >= 0)calcBPath(b);

        // Configuration Translation
        if (abAnim >= 0) canvas.translate(calcBTranslate(abAnim), 0);

        // Draw button
        canvas.drawPath(bPath, buttonStroke);
        canvas.drawPath(bPath, button);
        canvas.restore();
        // Requests frames while any counter is above 0; the frame that brings all of them to 0
        // draws the resting position.
        if (sAnim > 0 || bAnim > 0 || bDeformationAnim > 0) {
            invalidate();
        }
    }

    /**
    * Calculate Translation Based on State
    *
    * Configures translation parameters based on the interval between the last and the current state
    * */
    private float calcBTranslate(float b) {
        float result = 0;
        // b is the interpolated bAnim falling from 1 to 0, so each case starts at the old position
        // and ends at the new one: +2 goes 0 to bOnLeftX, -1 goes bOnLeftX to bOn2LeftX, -2 goes
        // bOn2LeftX to 0, and +1 stays at 0. Any other difference, such as 0 in the initial off
        // state, gives 0.
        int wich = state - lastState;
        switch (wich) {
            case -2:
                result = bOffLeftX + (bOn2LeftX - bOffLeftX) * b;
                break;
            case -1:
                result = bOn2LeftX + (bOnLeftX - bOn2LeftX) * b;
                break;
            case 1:
                result = bOff2LeftX - (bOff2LeftX - bOffLeftX) * b;
                break;
            case 2:
                result = bOnLeftX - (bOnLeftX - bOff2LeftX) * b;
                break;
        }
        return result - bOffLeftX;
    }

    /**
    * Calculate Deformation Based on State
    *
    * @param progress deformation progress, 0 to 1
    * */
    private void calcBPath(float progress) {
        // The left half-circle stays fixed while the right half moves right by bOffset * progress:
        // progress 0 gives a circle, and 1 gives a pill 8.1 px longer in the 60 px example.
        bPath.reset();

        bRectF.left = bLeft + bStrokWidth / 2f;
        bRectF.right = bRight - bStrokWidth / 2f;
        bPath.arcTo(bRectF, 90, 180);

        bRectF.left = bLeft + bOffset * progress + bStrokWidth / 2f;
        bRectF.right = bRight + bOffset * progress -bStrokWidth / 2f;
        bPath.arcTo(bRectF, 270, 180);
        bPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Pressing only enters a pressed state and stretches the knob; the white layer is
            // unchanged until release.
            case MotionEvent.ACTION_DOWN:
                lastState = state;
                if (state == STATE_SWITCH_OFF) {
                    bDeformationAnim = 1;
                    bAnim = 1;
                    state = STATE_SWITCH_OFF2;
                } else if (state == STATE_SWITCH_ON) {
                    bDeformationAnim = 1;
                    bAnim = 1;
                    state = STATE_SWITCH_ON2;
                }

                isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2 ? true : false;
                invalidate();
                // Returning true for DOWN is what makes the view receive the later UP or CANCEL.
                return true;

            case MotionEvent.ACTION_CANCEL:
            // A cancel toggles the switch exactly like a release and also notifies the listener.
            case MotionEvent.ACTION_UP:
                lastState = state;
                if (state == STATE_SWITCH_OFF2) {
                    bAnim = 1;
                    sAnim = 1;
                    state = STATE_SWITCH_ON;
                    if (mSwitchListener != null) {
                        mSwitchListener.onSwitchOn();
                    }
                } else if (state == STATE_SWITCH_ON2) {
                    bAnim = 1;
                    sAnim = 1;
                    state = STATE_SWITCH_OFF;
                    if (mSwitchListener != null) {
                        mSwitchListener.onSwitchOff();
                    }
                }

                isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2 ? true : false;
                invalidate();
                Log.d(this.getClass().toString(), "onDraw:  state =" + isOn);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs both steps of a tap in one call, so the animation matches a touch. For example, from
     * off, state ends at on with lastState at pressed-while-off, giving the +2 slide. If the
     * switch is already in the requested state nothing changes, but a redraw is still posted. The
     * listener is not called.
     */
    public synchronized void setState(boolean isOn) {
        if (isOn) {
            if (state == STATE_SWITCH_OFF) {
                lastState = state;
                bDeformationAnim = 1;
                bAnim = 1;
                state = STATE_SWITCH_OFF2;
            }
            if (state == STATE_SWITCH_OFF2) {
                lastState = state;
                bAnim = 1;
                sAnim = 1;
                state = STATE_SWITCH_ON;
            }
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            postInvalidate();

            this.isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2 ? true : false;
        } else {
            if (state == STATE_SWITCH_ON) {
                lastState = state;
                bDeformationAnim = 1;
                bAnim = 1;
                state = STATE_SWITCH_ON2;
            }
            if (state == STATE_SWITCH_ON2) {
                lastState = state;
                bAnim = 1;
                sAnim = 1;
                bDeformationAnim = 1;
                state = STATE_SWITCH_OFF;
            }

            postInvalidate();

            this.isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2 ? true : false;
        }
        Log.d(this.getClass().toString(), "onDraw:  state =" + this.isOn);
    }

    public void setSwitchListener(SwitchListener listener) {
        mSwitchListener = listener;
    }

    /**
     * Called from onTouchEvent after state has changed and before the redraw is requested.
     */
    public interface SwitchListener {
        void onSwitchOn();
        void onSwitchOff();
    }
}

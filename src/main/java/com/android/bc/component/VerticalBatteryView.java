/*
 * Draws a vertical battery icon with a grey cap on the top twelfth and a grey body below it.
 * Inside a frame, a white interior holds a coloured fill that rises from the bottom to the
 * percentage level. onMeasure derives the cap height and frame width from the measured height and
 * recomputes the fill top. setBatteryPercentage updates the fill top and colour, then redraws.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class VerticalBatteryView extends View{

    private int mColor =Color.GREEN;
    Paint mPaint;
    int mTop;

    private int mMeasuredWidth;
    int mMeasuredHeight;
    private int mHeadHeight;
    private int mFrameWidth;
    private int mPercentage;

    private final int HIGH_COLOR = Color.rgb(0,157,225);
    private final int MID_COLOR = Color.rgb(255,182,95);
    private final int LOW_COLOR = Color.rgb(255,94,98);

    public VerticalBatteryView(Context context) {
        super(context);

        init();
    }

    public VerticalBatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public VerticalBatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        // Example: a height of 120 gives a cap of 10 and a frame of 5, so the interior spans y 15
        // to 115.
        mHeadHeight = mMeasuredHeight /12;
        mFrameWidth = mHeadHeight /2;
        // Recomputed here because setBatteryPercentage may run before measurement, while the
        // height is still 0; at 40% of 120 the top is 120 - 48 = 72.
        mTop = mMeasuredHeight - mPercentage * mMeasuredHeight / 100;
    }

    public void setBatteryPercentage(int percentage){
        mPercentage = percentage;
        mTop = mMeasuredHeight - mPercentage * mMeasuredHeight / 100;

        // Above 49 and from 30 to 49 both give HIGH_COLOR; 10 to 29 gives MID_COLOR; 9 or below
        // gives LOW_COLOR.
        if(percentage>49){
            mColor = HIGH_COLOR;
        }else if(percentage>29){
            mColor = HIGH_COLOR;
        }else if(percentage>9){
            mColor = MID_COLOR;
        }else{
            mColor = LOW_COLOR;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the interior is painted last over the body, so the grey stays visible
        // only as the frame.
        drawHeader(canvas);
        drawBody(canvas);
        drawInner(canvas);

    }


    private void drawInner(Canvas canvas) {
        int left = mFrameWidth;
        int right = mMeasuredWidth -mFrameWidth;
        int top = mHeadHeight+mFrameWidth;
        int bottom = mMeasuredHeight -mFrameWidth;
        // The clip limits both full-size rectangles below to the interior inside the frame, while
        // the fill top is still measured against the whole view height.
        canvas.clipRect(left,top,right,bottom);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0,0,getMeasuredWidth(),mMeasuredHeight,mPaint);
        mPaint.setColor(mColor);
        canvas.drawRect(0,mTop,getMeasuredWidth(),mMeasuredHeight,mPaint);
    }

    private void drawBody(Canvas canvas) {
        int left =0;
        int right = mMeasuredWidth;
        int top = mHeadHeight;
        int bottom = mMeasuredHeight;
        mPaint.setColor(Color.rgb(202, 202, 202));
        canvas.drawRect(left, top, right, bottom, mPaint);
    }

    private void drawHeader(Canvas canvas) {
        // The cap spans the middle half of the width; a width of 40 gives x 10 to 30.
        int left =mMeasuredWidth /4;
        int right = left*3;
        int top = 0;
        int bottom = mHeadHeight;
        mPaint.setColor(Color.rgb(202, 202, 202));
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}

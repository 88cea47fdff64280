/*
 * Draws a vertical battery icon: a small cap, a stroked outline and a filled body whose height
 * follows a percentage, all painted with one vertical gradient. onMeasure derives the height from
 * the width and precomputes the cap, outline and inner bounds; onDraw then draws them, and
 * setBatteryPercentage only stores the value and redraws.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class GoBatteryView extends View
{
    private RectF mHeadRect;
    private RectF mFrameRect;
    private RectF mBodyRect;

    private Paint mPaint;
    private int percentage = 100;
    private int measuredWidth, measuredHeight;
    private float PADDING;
    private int mInnerLeft;
    private int mInnerRight;
    private float mInnerTop;
    private float iInnerBottom;

    public GoBatteryView(Context context)
    {
        super(context);
        init();
    }

    public GoBatteryView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GoBatteryView(Context context,
            @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        mHeadRect = new RectF();
        mFrameRect = new RectF();
        mBodyRect = new RectF();

        mPaint = new Paint();
        resetPaint(mPaint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//disable hardware acceleration
    }

    private Paint resetPaint(Paint paint)
    {
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setColor(Color.BLUE);
        // The gradient runs from the top of the view down 45 dp; below that, CLAMP keeps the
        // second color.
        Shader shader = new LinearGradient(0, 0, 0, dip2px(45), Utility
                .getResColor(R.color.battery_a), Utility
                .getResColor(R.color.battery_b), Shader.TileMode.CLAMP);
        paint.setShader(shader);

        return paint;
    }

    public void setBatteryPercentage(int percen)
    {
        percentage = percen;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        PADDING = dip2px(2f);

        measuredWidth = getMeasuredWidth();
        // Height is fixed at 64/37 of the width, whatever the height spec says: a width of 74 px
        // gives 128 px.
        measuredHeight = measuredWidth * 64 / 37;

        setMeasuredDimension(measuredWidth, measuredHeight);

        // With 74 by 128, integer division puts the cap from 14 to 59 across and from 0 to 10
        // down.
        mHeadRect.set(measuredWidth / 5, 0, measuredWidth * 4 / 5, measuredHeight / 12);
        mFrameRect.set(0f, measuredHeight / 12 + dip2px(2f), measuredWidth, measuredHeight);


        // The 2 dp stroke is centred on the outline, so insetting by 2 dp keeps its outer half
        // inside the view.
        mFrameRect.inset(PADDING, PADDING);

        mInnerLeft = (int)(mFrameRect.left + dip2px(3f));
        mInnerRight = (int)(mFrameRect.right - dip2px(3f));
        mInnerTop = (int)(mFrameRect.top + dip2px(3f));
        iInnerBottom = (int)(mFrameRect.bottom - dip2px(3f));
        
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mHeadRect, dip2px(2f), dip2px(2f), mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(2f));

        canvas.drawRoundRect(mFrameRect, dip2px(5f), dip2px(5f), mPaint);

        mBodyRect.set(mInnerLeft, mInnerTop, mInnerRight, iInnerBottom);
        // Only the top moves, so the body fills from the bottom: an inner height of 100 at 40
        // percent leaves a 40 px body.
        mBodyRect.top = iInnerBottom - mBodyRect.height() * percentage / 100;
        mPaint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(mBodyRect, dip2px(2f), dip2px(2f), mPaint);
    }


    //convert dp to px
    public float dip2px(float dpValue)
    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The 0.5 rounding offset stays in the float: at density 2, 3 dp gives 6.5.
        return dpValue * scale + 0.5f;
    }
}

/*
 * Draws a row of two or three filled circles in one colour and enlarges the one at the focus
 * index. The radius is width/13, so three circles centred at 1.5r, width/2 and 11.5r fit the
 * width, with a 1.5r end circle running from 0 to 3r. onMeasure raises the height so an enlarged
 * circle's diameter of 3r fits. setEnlargeIndex stores the count and focus and triggers a redraw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class CircleIndicate extends View {

    /**
     * Shared by every onDraw call; only its colour is set, and it is set again on each draw.
     */
    Paint paint   = new Paint();
    /**
     * Zero-based index of the circle drawn at 1.5 times the radius; defaults to the middle of
     * three.
     */
    private int   mEnlargeIndex;
    private int   mCircleCount;

    public CircleIndicate(Context context) {
        super(context);
        mEnlargeIndex = 1;
        mCircleCount = 3;
    }

    public CircleIndicate(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mEnlargeIndex = 1;
        mCircleCount = 3;
    }

    public CircleIndicate(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEnlargeIndex = 1;
        mCircleCount = 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Minimum height is the enlarged diameter 3*width/13 plus one pixel, e.g. width 130 gives
        // r=10 and a least height of 31.
        int leastHeight = 3 * width / 13 + 1;
        if (height < leastHeight) {
            height = leastHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * @param circleNum number of circles, 2 or 3
     * @param focusIndex the index of circle indicate
     */
    public void setEnlargeIndex(int circleNum, int focusIndex) {

        // Invalid counts or indexes are ignored silently, so the previous state and drawing stay
        // as they were.
        if (circleNum > 3 || circleNum < 2
                || focusIndex >= circleNum || focusIndex < 0) {
            return;
        }
        mEnlargeIndex = focusIndex;
        mCircleCount = circleNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float verticalCenter = height / 2f;
        paint.setColor(Utility.getResColor(R.color.gradient_start));
        float radius = width / 13f;
        if (mCircleCount == 3) {
            float horizontalLCenter = 3 * radius / 2;
            // width / 2 is integer division, so an odd width puts the middle centre half a pixel
            // left of 6.5r.
            float horizontalMCenter = width / 2;
            float horizontalRCenter = 23 * radius / 2;

            canvas.drawCircle(horizontalLCenter, verticalCenter,
                    (mEnlargeIndex == 0) ? 3 * radius / 2 : radius, paint);
            canvas.drawCircle(horizontalMCenter, verticalCenter,
                    (mEnlargeIndex == 1) ? 3 * radius / 2 : radius, paint);
            canvas.drawCircle(horizontalRCenter, verticalCenter,
                    (mEnlargeIndex == 2) ? 3 * radius / 2 : radius, paint);
        } else {
            // The two circles sit at 3.5r and 9.5r, symmetric about the centre 6.5r, e.g. 35 and
            // 95 for width 130.
            float horizontalLCenter = 3 * radius / 2 + 2 * radius;
            float horizontalRCenter = 19 * radius / 2;

            canvas.drawCircle(horizontalLCenter, verticalCenter,
                    (mEnlargeIndex == 0) ? 3 * radius / 2 : radius, paint);
            canvas.drawCircle(horizontalRCenter, verticalCenter,
                    (mEnlargeIndex == 1) ? 3 * radius / 2 : radius, paint);
        }
    }
}

/*
 * Image view that can paint a red circle over its image, either at the top-right corner or below
 * and right of center. setIsHasRedDot repaints at once, while setIsBottom only stores the flag, so
 * a new position shows on the next redraw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.android.bc.R;

public class RedDotImageView extends AppCompatImageView {

    private static final String TAG = "RedDotImageView";
    private boolean mIsHasRedDot = false;
    private boolean isBottom = false;
    private Paint mPaint;

    public RedDotImageView(Context context) {
        super(context);

        init();
    }

    public RedDotImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedDotImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "(onDraw) --- ");
        // The image is drawn first so the dot lands on top of it.
        super.onDraw(canvas);

        if (mIsHasRedDot) {
            int paintWidth;
            int centerX;
            int centerY;

            int width = getWidth(); // May be 0
            int height = getHeight(); // May be 0
            // Dot diameter is 2/7 of the width, e.g. width 70 gives 20.
            int redDotRange = width * 2 / 7;

            paintWidth = redDotRange;
            mPaint.setColor(getResources().getColor(R.color.red));

            if (!isBottom) {
                // The circle touches the right and top edges: width 70 gives center (60, 10) and
                // radius 10.
                centerX = width - redDotRange / 2;
                centerY = redDotRange / 2;
                canvas.drawCircle(centerX, centerY, paintWidth / 2, mPaint);

            } else {
                // Bottom placement uses 2/9 of the width and shifts the center one diameter right
                // and down from the view center: 90x90 gives center (65, 65) and radius 10.
                redDotRange = width * 2 / 9;
                centerX = width / 2 + redDotRange;
                centerY = height / 2 + redDotRange;
                canvas.drawCircle(centerX, centerY, redDotRange / 2, mPaint);
            }
        }
    }

    public void setIsBottom(boolean flag) {
        // No invalidate here, so the change waits for the next redraw.
        this.isBottom = flag;
    }

    /**
     * To set whether red dot should show.
     * 
     * @param isHasRedDot
     */
    public void setIsHasRedDot(boolean isHasRedDot) {
        mIsHasRedDot = isHasRedDot;
        invalidate();
    }

    public boolean isHasRedDot() {
        return mIsHasRedDot;
    }
}

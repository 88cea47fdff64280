/*
 * Image view whose height is always 9/16 of its width and whose picture is clipped to a rounded
 * rectangle inset 2dp from the edges with 4dp corners. When the view is selected, it strokes the
 * same path in a 2dp blue outline on top. onDraw rebuilds the path from the current size on every
 * draw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class CloudSnapImageView extends AppCompatImageView {

    private Paint mPaint;
    private RectF mRect = new RectF();
    Path  path   = new Path();
    /**
     * Must be declared before rids, since the array initializer reads radius in declaration order.
     */
    float radius = Utility.dip2px(4.0f);
    float inset  = Utility.dip2px(2.0f);
    /**
     * Eight values are x and y radii for the four corners, all equal here.
     */
    private float[] rids   = {
                  radius, radius, radius, radius, radius, radius, radius, radius, };

    public CloudSnapImageView(Context context) {
        super(context);
        initP(context);
    }

    public CloudSnapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initP(context);
    }

    public CloudSnapImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initP(context);
    }

    private void initP(Context context) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(Utility.dip2px(2.0f));
        paint.setColor(Utility.getResColor(R.color.blue_dark));
        paint.setStyle(Paint.Style.STROKE);
        mPaint = paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced exactly to 9/16 of the width spec's size whatever its mode, e.g. 320
        // wide gives 180 high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mRect.set(inset, inset, w - inset, h - inset);
        path.reset();
        path.addRoundRect(mRect, rids, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // The clip is restored before drawing the border so the outer half of the stroke is not
        // cut off by the path it follows.
        canvas.restore();
        if (isSelected()) {
            canvas.drawPath(path, mPaint);
        }
    }
}

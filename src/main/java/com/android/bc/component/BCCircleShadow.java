/*
 * RelativeLayout that paints a white rounded shape with a soft drop shadow behind its children. On
 * each size change it insets a rectangle by twice the shadow size, builds a rounded path whose
 * corner radii are half the rectangle's width and height, and sets the shadow on the paint. onDraw
 * paints that path before the default drawing.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.bc.util.Utility;

public class BCCircleShadow extends RelativeLayout {

    private Paint mShadowPaint;

    /**
     * Shadow blur radius. Twice this value sets the inset, and half of it sets the downward shadow
     * offset.
     */
    private float mShadowSize = Utility.dip2px(5);

    private Path mPath;

    private RectF mInnerRect;


    public BCCircleShadow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ViewGroups skip onDraw by default; this lets the shadow path be painted.
        setWillNotDraw(false);

        // Paint shadow layers on shapes need software rendering under hardware acceleration on
        // older API levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        init();

        setListeners();
    }

    public BCCircleShadow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCCircleShadow(Context context) {
        this(context, null);
    }

    private void setListeners() {

    }

    private void init() {
        mShadowPaint = new Paint();
        mInnerRect = new RectF();
        mPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves room for the blur, for example a shadow size of 10 and w 200 give x from 20 to
        // 180.
        mInnerRect.set(
            mShadowSize * 2, mShadowSize * 2,
            w - (mShadowSize * 2), h - (mShadowSize * 2));
        mPath.reset();
        // Half-width and half-height radii give a circle when the view is square and a
        // stadium-like shape otherwise.
        mPath.addRoundRect(mInnerRect, mInnerRect.width() / 2, mInnerRect.height() / 2, Path.Direction.CW);
        mPath.close();
        resetPaints();
    }

    private void resetPaints() {
        mShadowPaint.setColor(Color.WHITE);
        // Semi-transparent black shadow drawn below the white fill.
        mShadowPaint.setShadowLayer(mShadowSize, 0, mShadowSize / 2, 0x55000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mShadowPaint);
        super.onDraw(canvas);
    }

}

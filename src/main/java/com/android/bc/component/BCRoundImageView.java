/*
 * An image view that clips its drawing to a rounded rectangle, with one corner radius read from
 * XML and used for all four corners. onDraw rebuilds the clip path from the current size on every
 * draw before the image is painted.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.android.bc.R;

import java.util.Arrays;

public class BCRoundImageView extends AppCompatImageView {
    private RectF mRect = new RectF();
    Path path = new Path();
    /**
     * Eight values are the x and y radii for the four corners in the order that Path.addRoundRect
     * expects; all zeros give square corners.
     */
    private float[] rids = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    float radius;

    public BCRoundImageView(Context context) {
        super(context);
    }

    public BCRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BCRoundImageView);
            radius = typedArray.getDimension(0, 0);
            // Only runs when attrs are given, so a view built from code alone keeps square
            // corners.
            Arrays.fill(rids, radius);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = this.getWidth();
        int h = this.getHeight();
        // Rebuilt on each draw so the clip follows size changes; for example a 100×50 view with
        // radius 8 clips to (0,0,100,50) with 8px rounded corners.
        mRect.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(mRect, rids, Path.Direction.CW);
        // Clip is applied before super.onDraw so the image is cut at the corners as it is drawn.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}

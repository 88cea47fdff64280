/*
 * Fills the whole view with a fixed three-color diagonal gradient, using the same shader geometry
 * as the gradient button but without inset, rounding, blur or state changes. onSizeChanged
 * rebuilds the rectangular path and then the shader. onDraw paints the path before the superclass
 * draws.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;

public class BCGradientView extends View
{
    private Paint mGradientPaint;

    private RectF mBoundsRect;
    private Path  mPath;

    private int[] mGradientColors;

    public BCGradientView(Context context)
    {
        this(context, null);
    }

    public BCGradientView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BCGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.TRANSPARENT);
        // Renders on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if(attrs != null)
        {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BCGradientButton);
            styledAttributes.recycle();
        }

        init();
    }

    private void init()
    {
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);

        mBoundsRect = new RectF();
        mPath = new Path();

        // The palette is hard-coded here instead of being read from color resources.
        mGradientColors = new int[] { Color.rgb(30, 127, 239),
                                      Color.rgb(0, 157, 225),
                                      Color.rgb(29, 193, 225)};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Covers the full view bounds with no inset.
        mBoundsRect.set(0,0,w,h);

        mPath.reset();
        mPath.addRect(mBoundsRect, Path.Direction.CW);
        mPath.close();

        // The shader depends on the bounds, so it can only be built after the size is known;
        // before the first size change the rect is empty.
        resetPaints();
    }

    private void resetPaints()
    {
        // The geometry matches the gradient button: for a height of 100 the gradient runs from (0,
        // 0) to (259.8, 150).
        Shader lg = new LinearGradient(mBoundsRect.left, mBoundsRect.top,
                mBoundsRect.left + (float) (mBoundsRect.height() * Math.tan(Math.toRadians(60))) * 1.5f,
                mBoundsRect.top + mBoundsRect.height() * 1.5f,
                mGradientColors, null, Shader.TileMode.CLAMP);

        mGradientPaint.setShader(lg);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The gradient is drawn first so anything the superclass draws appears on top of it.
        canvas.drawPath(mPath, mGradientPaint);

        super.onDraw(canvas);
    }
}

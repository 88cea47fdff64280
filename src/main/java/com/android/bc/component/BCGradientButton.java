/*
 * Draws a button as a pill-shaped path filled with a diagonal linear gradient, optionally with a
 * solid blur halo, and the normal button text on top. onSizeChanged builds the inset rounded path
 * and then the shader. setEnabled and setPressed swap the mUseColors array between the normal and
 * selected palettes and rebuild the shader through resetPaints. onDraw paints the path shifted
 * slightly downward, then lets the superclass draw the text over it.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCGradientButton extends AppCompatButton
{
    private Paint mBlurPaint, mGradientPaint;

    private float mShineSize;

    private RectF mInnerRect;
    private Path  mPath;

    private int[] mGradientColors;
    private int[] mGradientColorsSel;
    private int[] mUseColors;

    public BCGradientButton(Context context)
    {
        this(context, null);
    }

    public BCGradientButton(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BCGradientButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(Color.TRANSPARENT);
        // BlurMaskFilter is not applied under hardware acceleration, so this view renders on a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setTextSize(17.0f);

        if(attrs != null)
        {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BCGradientButton);
            // The dimension at index 0 of the styleable array is used as the shine size; the
            // default 0 means no halo and no inset of the drawn shape.
            mShineSize = styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
        }

        // Runs after the superclass constructor, so any setEnabled or setPressed calls made during
        // super construction see null palettes; resetPaints returns early then because mInnerRect
        // is still null, and init chooses the palette here.
        init();
    }

    public void setEnabled(boolean enabled)
    {
        // A disabled button shows the same palette as a pressed one.
        if(enabled)
            updateUserColors(mGradientColors);
        else
            updateUserColors(mGradientColorsSel);

        super.setEnabled(enabled);
    }

    public void setPressed(boolean pressed)
    {
        if(pressed)
            updateUserColors(mGradientColorsSel);
        else
            updateUserColors(isEnabled()?mGradientColors:mGradientColorsSel);

        super.setPressed(pressed);
    }

    private void updateUserColors(int[] mGradientColors)
    {
        // The parameter shadows the field of the same name; only the array reference is stored, so
        // mUseColors shares the array with one of the two palettes.
        mUseColors = mGradientColors;
        resetPaints();
        invalidate();
    }

    private void init()
    {
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);

        mBlurPaint = new Paint();

        mInnerRect = new RectF();
        mPath = new Path();

        mGradientColors = new int[] { Utility.getResColor(R.color.gradient_start),
                                      Utility.getResColor(R.color.common_blue),
                                      Utility.getResColor(R.color.gradient_end)};

        mGradientColorsSel = new int[] { Utility.getResColor(R.color.gradient_start_sel),
                                         Utility.getResColor(R.color.gradient_end_sel)};

        mUseColors = isEnabled() ? mGradientColors : mGradientColorsSel;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangle is inset by the shine size on every side so the blur halo fits inside the
        // view; for example, w=200, h=60 and a shine size of 6 give (6, 6, 194, 54).
        mInnerRect.set(mShineSize, mShineSize, w - mShineSize, h - mShineSize);

        mPath.reset();
        // A radius of half the height makes both ends semicircular.
        float radius = mInnerRect.height() / 2;
        mPath.addRoundRect(mInnerRect, radius, radius, Path.Direction.CW);
        mPath.close();

        resetPaints();
    }

    private void resetPaints()
    {
        if(mInnerRect == null)
            return;
        // The end point is offset by h·tan(60°)·1.5 in x and 1.5·h in y; for an inner height of 48
        // it lies at (left+124.7, top+72). With null positions the colors are spaced evenly, and
        // CLAMP repeats the edge colors beyond the ends.
        Shader lg = new LinearGradient(mInnerRect.left, mInnerRect.top,
                                       mInnerRect.left + (float) (mInnerRect.height() * Math.tan(Math.toRadians(60))) * 1.5f,
                                       mInnerRect.top + mInnerRect.height() * 1.5f,
                                       mUseColors, null, Shader.TileMode.CLAMP);

        mGradientPaint.setShader(lg);
        // SOLID blur keeps the shape opaque and adds an outer glow of radius mShineSize.
        mGradientPaint.setMaskFilter(mShineSize > 0 ? new BlurMaskFilter(mShineSize, BlurMaskFilter.Blur.SOLID) : null);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        // save and restore confine the quarter-shine downward shift to the gradient, so
        // super.onDraw draws the text unshifted.
        canvas.translate(0.0f, mShineSize / 4);
        canvas.drawPath(mPath, mGradientPaint);
        canvas.restore();

        super.onDraw(canvas);
    }
}

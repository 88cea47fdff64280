/*
 * Sizes the view by its picture's aspect ratio, but only once a resource has been set through
 * setImageResourceAutoFit. After that, onMeasure keeps the width it is offered and scales the
 * height from the drawable's intrinsic size. Before that call, or when the drawable has no
 * positive intrinsic size, measuring is left to ImageView.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills its width and takes the height that keeps the picture's proportions.
 */
public class AutoFitImageView extends ImageView {

    private boolean mIsImgResSet = false;

    public AutoFitImageView(Context context) {
        super(context);
    }

    public AutoFitImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageResourceAutoFit(int resId) {
        // FIT_XY stretches the drawable to the view's bounds, and onMeasure gives those bounds the
        // drawable's own ratio, so the picture is not distorted.
        setScaleType(ScaleType.FIT_XY);
        setImageResource(resId);
        mIsImgResSet = true;
        // Forces a new measure pass so onMeasure sees the new drawable and the flag.
        requestLayout();
    }

    public boolean isImgResSet() {
        return mIsImgResSet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (!mIsImgResSet || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The spec's size is used whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1080 with a 400x300 drawable gives 1080 * 300 / 400 = 810; integer
        // division drops any fraction.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}

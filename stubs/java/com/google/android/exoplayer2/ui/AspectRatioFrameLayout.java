package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for ExoPlayer 2's AspectRatioFrameLayout: the frame that holds the video surface and
 * how it fits the video into the view.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /** The video is stretched to fill the view. */
    public static final int RESIZE_MODE_FILL = 3;

    private int mResizeMode;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            requestLayout();
        }
    }
}

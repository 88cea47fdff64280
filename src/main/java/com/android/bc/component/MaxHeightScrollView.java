/*
 * Caps the height at the screen height less mSpare by replacing the parent's height spec with an
 * AT_MOST spec of that size, so short content wraps and taller content scrolls. setSpare lays the
 * view out again with the new cap.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view no taller than the screen less a spare height (in px) kept for what surrounds it.
 */
public class MaxHeightScrollView extends ScrollView {

    private int mSpare = 0;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpare(int spare) {
        mSpare = spare;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1920 px screen with a spare of 400 gives at most 1520 px. When the spare is
        // the screen height or more, the parent's spec is used unchanged; otherwise the parent's
        // own limit is not combined with the cap.
        int maxHeight = getResources().getDisplayMetrics().heightPixels - mSpare;
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

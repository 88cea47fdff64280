/*
 * Builds in code a horizontal row of a 6 dp square view and a TextView that takes the rest of the
 * width. Every constructor runs the same setup. No background is set on the spot here, so it shows
 * only once a caller styles it through getLeftSpot; the text is reached the same way or through
 * the two setters.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A line of text with a round spot before it, as in a bulleted list.
 */
public class LeftSpotLayout extends LinearLayout {

    private View mLeftSpot;
    private TextView mText;

    public LeftSpotLayout(Context context) {
        super(context);
        initViews(context);
    }

    public LeftSpotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LeftSpotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        // Sizes are given in dp and turned into pixels with the screen density, so the spot keeps
        // the same look on every screen.
        int spotSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        int spotMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        mLeftSpot = new View(context);
        LayoutParams spotParams = new LayoutParams(spotSize, spotSize);
        // Pinned to the top with a top margin, so when the text wraps the spot stays beside its
        // start rather than centred on the whole block.
        spotParams.gravity = Gravity.TOP;
        spotParams.topMargin = spotMargin;
        spotParams.rightMargin = spotMargin;
        addView(mLeftSpot, spotParams);
        mText = new TextView(context);
        // Width 0 with weight 1 gives the text all the width the spot and its margin leave, so
        // long text wraps inside the row.
        addView(mText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTextContent(int resId) {
        mText.setText(resId);
    }

    /**
     * The size goes to TextView.setTextSize(float), which reads it in sp.
     */
    public void setTextSize(float size) {
        mText.setTextSize(size);
    }

    public View getLeftSpot() {
        return mLeftSpot;
    }

    public TextView getText() {
        return mText;
    }
}

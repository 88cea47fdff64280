/*
 * Builds a vertical, centered pair of TextViews in code: the day of the month on top and the
 * battery info below. It sets no text, size or color itself; callers fill and style both views
 * through the getters.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One day cell of the battery calendar: the day of the month above the day's battery info.
 */
public class BatteryCalendarDateView extends LinearLayout {

    private TextView mDateText;
    private TextView mInfoText;

    public BatteryCalendarDateView(Context context) {
        super(context);
        initViews(context);
    }

    public BatteryCalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // CENTER gravity keeps the pair centered in the cell when the cell is larger than its
        // text.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mDateText = new TextView(context);
        mDateText.setGravity(Gravity.CENTER);
        // Added first, so the date sits above the info text.
        addView(mDateText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mInfoText = new TextView(context);
        mInfoText.setGravity(Gravity.CENTER);
        // Both views wrap their content, so the cell's size depends on the text the caller sets.
        addView(mInfoText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView getDateText() {
        return mDateText;
    }

    public TextView getInfoText() {
        return mInfoText;
    }
}

/*
 * Draws a vertical strip of 24 equal bands, one per hour of a day, each filled with a colour
 * chosen by that hour's integer code in a list supplied by the caller. It can also map a y
 * coordinate back to an hour index between 0 and 23. The list is kept by reference, and each call
 * to its setter posts a redraw.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;

import java.util.List;

public class ScheduleDayLineShow extends View {
    private final static String TAG = "ScheduleDayLine";
    private Paint mPaint;
    private int   mEnableZoneColor;
    private List<Integer> mHoursOfDayEnableList;

    public ScheduleDayLineShow(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Exactly 24 entries are required; with any other list nothing is painted. This check also
        // keeps getOneHourHeight from running on a null or wrongly sized list.
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");
            return;
        }
        // Integer division: a 250 px tall view gives 10 px bands, so the last 10 px are left
        // unpainted.
        int height = getOneHourHeight();
        for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
            int y = height * i;
            // Code 0 means disabled, 3 timing and 5 enabled. Every other value, negative ones
            // included, falls through to the alarm colour.
            if (mHoursOfDayEnableList.get(i) == 0){
                mPaint.setColor(BaseScheduleFragment.DISABLE_ZONE_COLOR);
            }
            else if (mHoursOfDayEnableList.get(i) == 3){
                mPaint.setColor(BaseScheduleFragment.TIMING_ZONE_COLOR);
            }
            else if (mHoursOfDayEnableList.get(i) == 5){
                mPaint.setColor(BaseScheduleFragment.ENABLE_COLOR);
            }
            else{
                mPaint.setColor(BaseScheduleFragment.ALARM_ZONE_COLOR);
            }
            canvas.drawRect(0, y, getMeasuredWidth(), y + height, mPaint);
        }
    }

    /**
     * The list must be set first: a null list throws here, and an empty one divides by zero.
     */
    public int getOneHourHeight() {
        return getMeasuredHeight() / mHoursOfDayEnableList.size();
    }

    public int getHourIndex(float paramY) {
        // Clamped to 0..23, so touches above or below the strip still map to the first or last
        // hour. With 10 px bands, y = 57.5 gives hour 5 and y = 300 gives 23.
        int hourIndex = (int) (paramY / getOneHourHeight());
        if (hourIndex < 0) {
            hourIndex = 0;
        }
        if (hourIndex > 23) {
            hourIndex = 23;
        }
        return hourIndex;
    }

    public int getEnableZoneColor() {
        return mEnableZoneColor;
    }

    public void setEnableZoneColor(int enableZoneColor) {
        mEnableZoneColor = enableZoneColor;
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        mHoursOfDayEnableList = hoursOfDayEnableList;
        // postInvalidate lets the setter be called off the UI thread.
        postInvalidate();
    }
}

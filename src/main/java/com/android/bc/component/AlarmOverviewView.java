/*
 * Shows a week of alarm schedule as seven stacked day bars, Sunday first, and setData gives each
 * bar a 24-entry slice of one 168-entry hour list. After inflation, a one-shot layout listener
 * places the 6, 12, 18 and 24 hour labels against the measured Sunday bar. Each bar has its own
 * GestureDetector whose listener knows that day's index. A single tap finds the run of equal
 * values around the tapped hour and reports it through the OnDayClickListener set by the caller.
 * Simple setters change the note text and show or hide two tip panels.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.List;

public class AlarmOverviewView extends LinearLayout {

    DecimalFormat df = new DecimalFormat("00");

    public AlarmOverviewView(Context context) {
        super(context);
        init(context);
    }

    public AlarmOverviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmOverviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view with attachToRoot true, so each findViewById below
     * searches the inflated children. The lookups must run before the colour, label and touch
     * setup that read these fields.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.alarm_overview_layout, this, true);
        mSundayLine = findViewById(R.id.sunday_line);
        mMondayLine = findViewById(R.id.monday_line);
        mTuesdayLine = findViewById(R.id.tuesday_line);
        mWednesdayLine = findViewById(R.id.wednesday_line);
        mThursdayLine = findViewById(R.id.thursday_line);
        mFridayLine = findViewById(R.id.friday_line);
        mSaturdayLine = findViewById(R.id.saturday_line);
        mNoteTv = findViewById(R.id.note_tv);
        mNewVersionTipsLayout = findViewById(R.id.new_version_tips_layout);
        mTopTipsLayout=findViewById(R.id.ll_tip);

        mSundayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mMondayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mTuesdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mWednesdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mThursdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mFridayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mSaturdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));

        m6Layout = findViewById(R.id.layout_6);
        m12Layout = findViewById(R.id.layout_12);
        m18Layout = findViewById(R.id.layout_18);
        m24Layout = findViewById(R.id.layout_24);

        // Heights are zero until the first layout pass. The listener therefore runs on every
        // layout and removes itself only once both the Sunday bar and the 6-hour label have a
        // height.
        mSundayLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSundayLine.getMeasuredHeight() > 0 && m6Layout.getMeasuredHeight() > 0) {
                    Log.d(this.getClass().getName(),"fortest (onGlobalLayout) --- ");
                    int startY = mSundayLine.getTop();
                    int daySelView= mSundayLine.getMeasuredHeight();
                    // Centres each label on its hour mark, then moves it up by half an hour slot,
                    // all in integer pixels. Example: top 20, bar height 240 and label height 30
                    // give 20 + 60 - 15 - 5 = 60 for the 6-hour label. All four labels use the
                    // Sunday bar's top and height and the 6-hour label's height.
                    m6Layout.setY(startY + (daySelView * 6 / 24) - m6Layout.getMeasuredHeight() / 2-(daySelView/24)/2);
                    m12Layout.setY(startY + (daySelView * 12 / 24) - m6Layout.getMeasuredHeight() / 2-(daySelView/24)/2);
                    m18Layout.setY(startY + (daySelView * 18 / 24) - m6Layout.getMeasuredHeight() / 2-(daySelView/24)/2);
                    m24Layout.setY(startY + (daySelView * 24 / 24) - m6Layout.getMeasuredHeight() / 2-(daySelView/24)/2);
                    mSundayLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // This index becomes dayIndex in onDayClick: 0 for Sunday through 6 for Saturday, matching
        // the order of the slices in setData.
        MyOnGestureListener sundayGestureListener = new MyOnGestureListener(0, mSundayLine);
        GestureDetector sundayGestureDetector = new GestureDetector(getContext(), sundayGestureListener);
        mSundayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a down event the detector returns true because onDown does. That keeps the
                // rest of the gesture coming to this bar, so taps can be detected.
                return sundayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener mondayGestureListener = new MyOnGestureListener(1, mMondayLine);
        GestureDetector mondayGestureDetector = new GestureDetector(getContext(), mondayGestureListener);
        mMondayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mondayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener tuesdayGestureListener = new MyOnGestureListener(2, mTuesdayLine);
        GestureDetector tuesdayGestureDetector = new GestureDetector(getContext(), tuesdayGestureListener);
        mTuesdayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return tuesdayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener wednesdayGestureListener = new MyOnGestureListener(3, mWednesdayLine);
        GestureDetector wednesdayGestureDetector = new GestureDetector(getContext(), wednesdayGestureListener);
        mWednesdayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return wednesdayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener thursdayGestureListener = new MyOnGestureListener(4, mThursdayLine);
        GestureDetector thursdayGestureDetector = new GestureDetector(getContext(), thursdayGestureListener);
        mThursdayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return thursdayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener fridayGestureListener = new MyOnGestureListener(5, mFridayLine);
        GestureDetector fridayGestureDetector = new GestureDetector(getContext(), fridayGestureListener);
        mFridayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fridayGestureDetector.onTouchEvent(event);
            }
        });

        MyOnGestureListener saturdayGestureListener = new MyOnGestureListener(6, mSaturdayLine);
        GestureDetector saturdayGestureDetector = new GestureDetector(getContext(), saturdayGestureListener);
        mSaturdayLine.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return saturdayGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Day d gets entries d*24 through d*24+23. A list that is null or not exactly 168 long is
     * ignored, and the bars keep their previous data. subList returns views backed by the given
     * list.
     */
    public void setData(List<Integer> data) {
        if (data != null && data.size() == 168) {
            mSundayLine.setHoursOfDayEnableList(data.subList(0, 24));
            mMondayLine.setHoursOfDayEnableList(data.subList(24, 48));
            mTuesdayLine.setHoursOfDayEnableList(data.subList(48, 72));
            mWednesdayLine.setHoursOfDayEnableList(data.subList(72, 96));
            mThursdayLine.setHoursOfDayEnableList(data.subList(96, 120));
            mFridayLine.setHoursOfDayEnableList(data.subList(120, 144));
            mSaturdayLine.setHoursOfDayEnableList(data.subList(144, 168));
        }
    }

    public void setNote(String note){
        mNoteTv.setText(note);
    }


    /**
     * Only one listener is kept. A new call replaces it, and null turns tap reporting off.
     */
    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }

    public void setNewVersionTipsLayoutVisible(boolean isShow){
        mNewVersionTipsLayout.setVisibility(isShow?VISIBLE:GONE);
    }

    public void setTopTipsLayoutVisible(boolean isShow){
        mTopTipsLayout.setVisibility(isShow?VISIBLE:GONE);
    }

    private OnDayClickListener mOnDayClickListener;

    public interface OnDayClickListener {
        /**
         * startHour and endHour are both inclusive hour indexes within the day, and enable is the
         * value held by every hour in that run.
         */
        void onDayClick(int dayIndex, int startHour, int endHour, int enable);
    }

    private ScheduleDayLineShow mSundayLine;
    private ScheduleDayLineShow mMondayLine;
    private ScheduleDayLineShow mTuesdayLine;
    private ScheduleDayLineShow mWednesdayLine;
    private ScheduleDayLineShow mThursdayLine;
    private ScheduleDayLineShow mFridayLine;
    private ScheduleDayLineShow mSaturdayLine;
    private View m6Layout;
    private View m12Layout;
    private View m18Layout;
    private View m24Layout;
    private TextView mNoteTv;
    private View mNewVersionTipsLayout;
    private View mTopTipsLayout;

    /**
     * Bound to one day bar. Only a single tap triggers a callback; the other callbacks just return
     * fixed values.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener {
        private int index = 0;
        private ScheduleDayLineShow operatingView;

        public MyOnGestureListener(int index, ScheduleDayLineShow operatingView) {
            this.index = index;
            this.operatingView = operatingView;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Must return true. Otherwise the touch listener returns false on the down event, the
            // bar gets no further events of the gesture, and onSingleTapUp never fires.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.d(this.getClass().getName(), "fortest (onSingleTapUp) --- ");
            if (mOnDayClickListener != null) {
                // 计算点击点所在时间段及状态
                List<Integer> dayList = operatingView.getHoursOfDayEnableList();
                // Turns the tap's y position in the bar into the index used to read dayList.
                int hourIndex = operatingView.getHourIndex(motionEvent.getY());
                int status = dayList.get(hourIndex);
                int startIndex = 0;
                int endIndex = 0;
                // Walks back, then forward, while hours keep the tapped status, so the reported
                // range is the whole run that contains the tap. Example: with hours 8 to 17 set to
                // 1 and the rest 0, a tap on hour 10 reports 8, 17, 1, and a tap on hour 3 reports
                // 0, 7, 0.
                for (int i = hourIndex; i >= 0 && dayList.get(i) == status; i--) {
                    startIndex = i;
                }
                for (int i = hourIndex; i < dayList.size() && dayList.get(i) == status; i++) {
                    endIndex = i;
                }

                mOnDayClickListener.onDayClick(index, startIndex, endIndex, status);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }
    }
}

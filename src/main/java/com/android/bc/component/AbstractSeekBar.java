/*
 * A horizontal timeline view that turns time on a reference date into x positions, with
 * mHourMargin pixels per hour and x = mHourMargin marking midnight of mDateToSet. A drag shifts
 * mCurrentTimeInSeconds by the swiped distance, and a short tap jumps to the time under the
 * finger. After each change, updateCurrentTimeDate clamps the seconds to a window around the
 * recorded files and writes them into mCurrentDate. The subclass's calculateValues and a redraw
 * then follow. setFilesInfo must supply the reference date, and mCurrentDate must exist
 * (setCurrentTime assigns it) before touches can update it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSeekBar extends FrameLayout implements TimeSeeker {

    protected boolean mLocked;
    /**
     * Sorted in place by setFilesInfo using the elements' natural order. updateCurrentTimeDate
     * reads the first entry's start and the last entry's end as the bounds of the range.
     */
    protected List<? extends RemoteFileInfo> mFlies;
    /**
     * Seconds from midnight of mDateToSet. The value goes negative or past 86400 when the time
     * falls on the previous or next day.
     */
    protected float mCurrentTimeInSeconds = -Float.MAX_VALUE;
    protected Calendar mDateToSet;
    protected Calendar mCurrentDate;
    protected float mZoomFactor;
    protected TimeSeeker.ColorCapture mColorCapture;

    /**
     * Pixels per hour on the timeline. x = mHourMargin * (1 + hours since the reference midnight)
     * converts a time to a position.
     */
    float mHourMargin;
    private float mLastUnderX;
    private float downX = 0;
    private long downTime;

    protected int mTintColor = Color.BLACK;

    public AbstractSeekBar(Context context) {
        super(context);
        init(null);
    }

    public AbstractSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AbstractSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected abstract void init(AttributeSet attrs);

    protected abstract void calculateValues();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The flag stays set while the finger is down and is cleared on ACTION_UP.
                mLocked = true;
                downTime = System.currentTimeMillis();
                downX = event.getX();
                mLastUnderX = event.getX();

                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                mLocked = false;
                // A tap is a release within 300 ms and 10 px of the press. It jumps to the time
                // under the last touched x: with 60 px per hour and x = 150, (150 / 60 - 1) * 3600
                // = 5400 s, which is 01:30.
                if ((System.currentTimeMillis() - downTime < 300) &&
                        (Math.abs(event.getX() - downX) < 10)) {
                    mCurrentTimeInSeconds = (mLastUnderX / mHourMargin - 1 ) * 3600;
                    updateCurrentTimeDate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float deltaX = x - mLastUnderX;
                // Dragging 30 px at 60 px per hour adds 1800 s, so the time moves in the same
                // direction as the finger.
                float deltaTime = (deltaX / mHourMargin * 60 * 60);
                mCurrentTimeInSeconds += deltaTime;
                mLastUnderX = x;

                updateCurrentTimeDate();
                break;
            default:
                break;

        }

        // Runs after every action, including ones the switch ignores, so subclass layout is
        // recomputed on each event.
        calculateValues();
        invalidate();

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    protected float getHourX(Calendar date) {
        // Whole days from the reference date to date, so a time on the next day lands 24 hours
        // further right.
        int day = differentDays(mDateToSet, date);
        float time = date.get(Calendar.HOUR_OF_DAY) +
                date.get(Calendar.MINUTE) / (float) 60;
                time += day * 24;
        // The extra hour puts midnight one margin in from the left edge. 02:30 on the reference
        // day gives 3.5 * mHourMargin.
        return mHourMargin * (1f + time);
    }

    @SuppressWarnings("ResourceType")
    protected void updateCurrentTimeDate() {

        if (mDateToSet == null)
            return;

        // With no files, the time may range from one hour before midnight to 01:00 the next day.
        // With files, it may range from ten minutes before the first file's start to ten minutes
        // after the last file's end.
        float localTimeBegin = -(60 * 60);
        float localTimeEnd = (25 * 60 * 60);
        if (mFlies != null && mFlies.size() > 0) {
            localTimeBegin = transformDateToSeconds(mFlies.get(0).getFileStartTime()) - 60 * 10;
            localTimeEnd = transformDateToSeconds(mFlies.get(mFlies.size() - 1).getFileEndTime()) + 60 * 10;
        }

        mCurrentTimeInSeconds = mCurrentTimeInSeconds > localTimeEnd ? localTimeEnd : mCurrentTimeInSeconds;
        mCurrentTimeInSeconds = mCurrentTimeInSeconds < localTimeBegin ? localTimeBegin : mCurrentTimeInSeconds;
        float currentTime = mCurrentTimeInSeconds;

        int day = mDateToSet.get(Calendar.DAY_OF_YEAR);
        // Negative seconds belong to the previous day: -1800 becomes 84600, which is 23:30 on day
        // - 1.
        if (currentTime < 0) {
            currentTime += (60 * 60 * 24);
            day--;
        }
        int hour = (int) currentTime / (60 * 60);
        // Times of 24 hours or more roll to the next day: 90000 s gives hour 25, written as 01:00
        // on day + 1.
        if (hour > 23) {
            hour -= 24;
            day++;
        }
        // Minutes and seconds come from the integer-truncated value, so fractions of a second are
        // dropped.
        int min = (int) currentTime % (60 * 60) / 60;
        int sec = (int) currentTime % 60;

        mCurrentDate.set(Calendar.YEAR, mDateToSet.get(Calendar.YEAR));
        // A DAY_OF_YEAR of 0 or past the year's end relies on Calendar's default lenient mode to
        // roll into the adjacent year.
        mCurrentDate.set(Calendar.DAY_OF_YEAR, day);
        mCurrentDate.set(Calendar.HOUR_OF_DAY, hour);
        mCurrentDate.set(Calendar.MINUTE, min);
        mCurrentDate.set(Calendar.SECOND, sec);
    }

    public void setFilesInfo(List<? extends RemoteFileInfo> remoteFileInfos, List<RemoteFileInfo> cloudFileInfos, Calendar curTime) {
        // Cloned so later changes to the caller's Calendar do not move the reference date.
        this.mDateToSet = (Calendar) curTime.clone();
        this.mFlies = remoteFileInfos;
        if (mFlies != null) {
            Collections.sort(mFlies);
        }
        invalidate();
    }

    public Calendar getCurrentTimeDate() {
        return mCurrentDate;
    }

    protected void setCurrentTime(@NonNull Calendar currentTime) {
        this.mCurrentDate = (Calendar) currentTime.clone();
        resetCurrentTime();
        calculateValues();
        invalidate();
    }

    /**
     * Returns 0, the reference midnight, when either date is null.
     */
    protected float transformDateToSeconds(Calendar date) {
        float clickPoint = 0;
        if (date != null && mDateToSet != null) {
            int day = differentDays(mDateToSet, date);
            clickPoint = day * 24 * 60 * 60
                    + date.get(Calendar.HOUR_OF_DAY) * 60 * 60
                    + date.get(Calendar.MINUTE) * 60
                    + date.get(Calendar.SECOND);
        }
        return clickPoint;
    }



    /**
     * Returns the day count from cal1 to cal2. When the years differ, it adds the length of the
     * earlier year to the later date's day number. Day 364 of a 365-day year to day 2 of the next
     * year gives 2 + 365 - 364 = 3.
     */
    static int differentDays(Calendar cal1, Calendar cal2) {
        int diffDay = 0;
        if (cal1 != null && cal2 != null) {
            int day1 = cal1.get(Calendar.DAY_OF_YEAR);
            int day2 = cal2.get(Calendar.DAY_OF_YEAR);

            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            if (year1 != year2) {
                int timeDistance = 0 ;
                int year = year2 > year1 ? year1 : year2 ;
                // Gregorian leap-year rule: divisible by 4 but not by 100, or divisible by 400.
                if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)){
                    timeDistance = 366 ;
                }else{
                    timeDistance = 365 ;
                }
                if(year1 > year2){
                    day1 += timeDistance;
                }else{
                    day2 += timeDistance ;
                }
            }
            diffDay = day2 - day1;
        }
        return diffDay;
    }

    protected void resetCurrentTime() {
        mCurrentTimeInSeconds = transformDateToSeconds(mCurrentDate);
    }

    public void setTintColor(int color) {
        this.mTintColor = color;
    }

    /**
     * Returns the first file in list order whose interval strictly contains mCurrentDate. A time
     * exactly on a start or end boundary matches no file.
     */
    public RemoteFileInfo getCurrentTimeFileInfo() {
        if (mFlies == null) {
            return null;
        }
        for (RemoteFileInfo info : mFlies) {
            if (mCurrentDate.getTimeInMillis() < info.getFileEndTime().getTimeInMillis()
                    && mCurrentDate.getTimeInMillis() > info.getFileStartTime().getTimeInMillis()) {
                return info;
            }
        }
        return null;
    }

    public boolean getIsCurTimeHasFile(){
        if (mFlies == null) {
            return false;
        }
        for (RemoteFileInfo info : mFlies) {
            if (mCurrentDate.getTimeInMillis() < info.getFileEndTime().getTimeInMillis()
                    && mCurrentDate.getTimeInMillis() > info.getFileStartTime().getTimeInMillis()) {
              return true ;
            }
        }
        return false ;
    }
    

    /**
     * Returns the first file in list order that starts after mCurrentDate, or null if there is
     * none.
     */
    public RemoteFileInfo getNextFileFileInfo(){
        if (mFlies == null) {
            return null;
        }
        for (RemoteFileInfo info : mFlies) {
            if (mCurrentDate.getTimeInMillis() < info.getFileStartTime().getTimeInMillis()) {
              return info;
            }
        }
        return null ;
    }

    public void setColorCapture(TimeSeeker.ColorCapture colorCapture) {
        mColorCapture = colorCapture;
    }

    public List<? extends RemoteFileInfo> getFlies() {
        return mFlies;
    }
}

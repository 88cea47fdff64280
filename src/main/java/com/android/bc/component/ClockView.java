/*
 * Shows the device's clock in a text view by adding fixed hour, minute and second offsets, taken
 * from a BCSYSGeneral snapshot, to the phone's current time. setTime computes the offsets, and
 * startTimer ticks every second on a Timer thread, posting each text update to UIHandler.
 * getTimeText formats the shifted time and also caches its fields for the getters. When the
 * shifted hour differs from the last one it posts onHourChanged to the listener. Year, month and
 * day offsets are only computed and exposed; they are not applied to the shown time.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ClockView extends AppCompatTextView {

    /* These interval time is the difference between device time and phone time */
    private int            mHourInterval;
    private int            mMinuteInterval;
    private int            mSecondInterval;
    private int            mYearInterval;
    private int            mMonthInterval;
    private int            mDayInterval;
    /**
     * Fields of the time most recently formatted by getTimeText; mHourOfDay is also what the next
     * call compares against to detect an hour change.
     */
    private int            mSecond;
    private int            mMinute;
    private int            mHour12;
    private int            mHourOfDay;
    Timer                  mTimer;
    private Paint          mTextPaint;
    private boolean        mIs12hoursFormat;
    private Calendar       mCalendar;
    private onHourChangeListener mListener;

    public interface onHourChangeListener {
        void onHourChanged();
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    public int getMinuteInterval() {
        return mMinuteInterval;
    }

    public int getHourInterval() {
        return mHourInterval;
    }

    public int getSecondInterval() {
        return mSecondInterval;
    }

    public int getYearInterval() {
        return mYearInterval;
    }

    public int getMonthInterval() {
        return mMonthInterval;
    }

    public int getDayInterval() {
        return mDayInterval;
    }

    /**
     * Posts to UIHandler because the Timer runs this on its own thread and the text must be set on
     * the UI thread.
     */
    TimerTask mTimerTask = new TimerTask() {
                             @Override
                             public void run() {
                                 UIHandler.getInstance().post(new Runnable() {
                                     @Override
                                     public void run() {
                                         ClockView.this.setText(getTimeText());
                                     }
                                 });
                             }
                         };

    public ClockView(Context context) {
        super(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getTimeText() {
        mCalendar = Calendar.getInstance();
        // Calendar.add carries over, e.g. phone 10:59:50 with a +15 second offset shows 11:00:05.
        mCalendar.add(Calendar.HOUR, mHourInterval);
        mCalendar.add(Calendar.MINUTE, mMinuteInterval);
        mCalendar.add(Calendar.SECOND, mSecondInterval);
        // On the first call mHourOfDay is still 0, so any hour other than midnight is also
        // reported as a change.
        if (mHourOfDay != mCalendar.get(Calendar.HOUR_OF_DAY)) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onHourChanged();
                }
            });
        }
        mHour12 = mCalendar.get(Calendar.HOUR);
        int ap = mCalendar.get(Calendar.AM_PM);
        // Calendar.HOUR gives 0 for both noon and midnight; only the PM case becomes 12, e.g.
        // 12:30 PM stores 12 while 12:30 AM stays 0.
        if (mHour12 == 0 && ap == 1) {
            mHour12 = 12;
        }
        mMinute = mCalendar.get(Calendar.MINUTE);
        mSecond = mCalendar.get(Calendar.SECOND);
        mHourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);

        DateFormat df = new SimpleDateFormat(mIs12hoursFormat ? "hh:mm:ss a" : "HH:mm:ss", Locale.getDefault());
        return df.format(mCalendar.getTime());
    }

    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            // A fresh wrapper task is scheduled each start because a java.util.TimerTask cannot be
            // scheduled again once it has been scheduled or its timer cancelled.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimerTask.run();
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        if (mTimer != null) {
            // Cancelling discards the timer, so it is set to null and startTimer builds a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTime(BCSYSGeneral sysGeneral) {
        // Only switches to 12-hour; otherwise an earlier 12-hour choice is kept.
        if (sysGeneral.mTimeFormat.getValue() == BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12.getValue()) {
            mIs12hoursFormat = true;
        }
        mCalendar = Calendar.getInstance();
        mHourInterval = sysGeneral.mHour - mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinuteInterval = sysGeneral.mMin - mCalendar.get(Calendar.MINUTE);
        mSecondInterval = sysGeneral.mSecond - mCalendar.get(Calendar.SECOND);
        mYearInterval = sysGeneral.mYear - mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the -1 compares against a one-based device month, e.g.
        // device 5 and phone April (3) give an offset of 1.
        mMonthInterval = sysGeneral.mMonth - mCalendar.get(Calendar.MONTH) - 1;
        mDayInterval = sysGeneral.mDay - mCalendar.get(Calendar.DAY_OF_MONTH);
        setText(getTimeText());
    }

    public void setTimeFormat(int value) {
        // Only the value 1 selects the 12-hour pattern; every other value gives 24-hour.
        mIs12hoursFormat = (1 == value);
        setText(getTimeText());
    }

    public void setOnHourChangeListener(onHourChangeListener listener) {
        mListener = listener;
    }
}

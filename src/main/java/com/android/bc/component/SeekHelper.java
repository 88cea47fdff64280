/*
 * Paints a timeline of remote recordings across one reference day, splitting the width into 26
 * hour slots with hour 0 one slot in from the left. Every file is drawn translucent in the lower
 * 80 % of the height. Once setCurrent has run, a window of 125 minutes on each side of the current
 * time is painted full height in grey, and the files inside it are redrawn on top, clipped to that
 * window. Colours come from an optional ColorCapture and default to green.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Calendar;
import java.util.List;

public class SeekHelper extends View {

    private Paint mUnderFilePaint  = new Paint();
    private static final int COLOR_BG = 0xFFF6F6F6;
    private static final int COLOR_BG_ABOVE = 0xFFE1E1E1;
    private Calendar mCurrentDate;
    private Calendar mLeftDate;
    private Calendar mRightDate;
    private Calendar mDateToSet;
    private float mHourMargin;
    private List<RemoteFileInfo> mFlies;
    private TimeSeeker.ColorCapture mColorCapture;
    /**
     * Half the width of the highlighted window, so the window spans 250 minutes in total.
     */
    private static final int HALF_RANGE_MINUTE = 125;

    public SeekHelper(Context context) {
        super(context);
        init();
    }

    public SeekHelper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekHelper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDateToSet = Calendar.getInstance();
    }

    public void setFilesInfo(List<RemoteFileInfo> files, Calendar dataToSet) {
        mDateToSet = dataToSet;
        mFlies = files;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a ColorCapture this green stays in use, and the value carries over from one file
        // to the next.
        int color = 0xFF00FF00;
        float beginFraction = 0.2f;
        int width = getMeasuredWidth();
        // 26 slots: the 24 hours plus one spare slot on each side, matching the +1 in getHourX.
        mHourMargin = width / 26f;
        mUnderFilePaint.setStyle(Paint.Style.FILL);
        mUnderFilePaint.setColor(COLOR_BG);
        // The translucent file band, and its grey background, start 20 % down from the top.
        canvas.drawRect(0, getMeasuredHeight() * beginFraction, width, getMeasuredHeight(), mUnderFilePaint);
        if (mFlies != null) {
            for (RemoteFileInfo file : mFlies) {
                if (mColorCapture != null) {
                    color = mColorCapture.getColorByFile(file);
                }
                // Alpha 0x66 is 102 of 255, about 40 % opaque.
                color = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
                mUnderFilePaint.setColor(color);
                Calendar startTime = file.getFileStartTime();
                Calendar endTime = file.getFileEndTime();

                float startX = getHourX(startTime);
                float endX = getHourX(endTime);
                // Files shorter than 4 px are widened to 4 px so they stay visible.
                if (endX - startX < 4) {
                    endX = startX + 4;
                }
                startX = startX < 0 ? 0 : startX;
                endX = endX > width ? width : endX;
                canvas.drawRect(startX, getMeasuredHeight() * beginFraction, endX, getMeasuredHeight(), mUnderFilePaint);
            }
        }

        if (mCurrentDate != null) {
            mUnderFilePaint.setColor(COLOR_BG_ABOVE);
            float leftDateX = getHourX(mLeftDate);
            float rightDateX = getHourX(mRightDate);
            canvas.drawRect(leftDateX, 0, rightDateX, getMeasuredHeight(), mUnderFilePaint);
            if (mFlies != null) {
                for (RemoteFileInfo file : mFlies) {
                    Calendar startTime = file.getFileStartTime();
                    Calendar endTime = file.getFileEndTime();
                    // Files that end before the window or start after it are skipped.
                    if (endTime.compareTo(mLeftDate) < 0 || startTime.compareTo(mRightDate) > 0) {
                        continue;
                    }
                    float startX = getHourX(startTime);
                    float endX = getHourX(endTime);
                    if (endX - startX < 4) {
                        endX = startX + 4;
                    }
                    // Clipped to the window's edges rather than to the view's edges.
                    startX = startX < leftDateX ? leftDateX : startX;
                    endX = endX > rightDateX ? rightDateX : endX;
                    // With a ColorCapture this colour is opaque. Without one, it keeps the
                    // translucent green from the first loop.
                    if (mColorCapture != null) {
                        color = mColorCapture.getColorByFile(file);
                    }
                    mUnderFilePaint.setColor(color);

                    canvas.drawRect(startX, 0, endX, getMeasuredHeight(), mUnderFilePaint);
                }
            }
        }
    }

    /**
     * Hours from the start of mDateToSet's day are shifted by one slot. For a width of 520 px (20
     * px per slot), 13:30 on that day gives (13.5 + 1) * 20 = 290 px. Other days add deltaDays *
     * 24 hours, which can push x outside 0..width.
     */
    protected float getHourX(Calendar dateTime) {
        int deltaDays = AbstractSeekBar.differentDays(mDateToSet, dateTime);
        float hours = dateTime.get(Calendar.HOUR_OF_DAY) + dateTime.get(Calendar.MINUTE) / 60f + deltaDays * 24;
        return (hours + 1) * mHourMargin;
    }

    public void setColorCapture(TimeSeeker.ColorCapture colorCapture) {
        mColorCapture = colorCapture;
    }

    /**
     * Clones keep add from changing the caller's calendar, although mCurrentDate itself is the
     * caller's object. For a current time of 10:00 the window is 07:55 to 12:05.
     */
    public void setCurrent(Calendar current) {
        mCurrentDate = current;
        Calendar leftDate = (Calendar) current.clone();
        Calendar rightDate = (Calendar) current.clone();
        rightDate.add(Calendar.MINUTE, HALF_RANGE_MINUTE);
        leftDate.add(Calendar.MINUTE, -HALF_RANGE_MINUTE);
        mLeftDate = leftDate;
        mRightDate = rightDate;
        invalidate();
    }
}

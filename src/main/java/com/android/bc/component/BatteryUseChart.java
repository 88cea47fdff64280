/*
 * Draws a line chart of remaining battery percentage per day, with dashed grid lines at 20% steps,
 * a date axis and one highlighted day. setDates takes a map from day to percentage, works out the
 * first and last day, sets the last day as the focus, and builds one Spot per entry sorted by
 * date. Layout fixes the grid geometry, and each draw turns every Spot's day and percentage into
 * pixels against that grid. Touches move the focus to a Spot, which is drawn larger and labelled
 * with its date and value above the chart.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class BatteryUseChart extends View {
    /**
     * Chosen once, when the class loads, from the night-mode flag at that time.
     */
    private static final int TEXT_COLOR = Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777;

    /**
     * Day labels on the axis and in the focus label, such as "03/07".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd", Locale.US);
    private Calendar mLastDay;
    private Calendar mFirstDay;
    private int mViewHeight;
    private int mViewWidth;
    private int mRowHeight;
    private int mHundredY;
    private int mZeroY;
    private ArrayList<Spot> mSpots;
    private Paint mPaint;
    private PathEffect mEffects;
    private Path mPath;
    private TextPaint mTextPaint;
    private int mPercentageLineX;
    /**
     * Pixels per day along the percentage lines, recomputed on each draw from the span between the
     * first and last day.
     */
    private int mDayWidthDiff;
    private int mDateTextY;
    private int mBottomX;
    private int mBottomY;
    private int mBottomWidth;
    private int mPercentageTextX;
    private int mPercentageLineWidth;
    private Calendar mFocusDate;
    private Map<Calendar, Integer> mBatteryUsageMap;
    private Spot mFocusSpot;

    public BatteryUseChart(Context context) {
        super(context);
        init(context);
    }

    public BatteryUseChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryUseChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The software layer lets the shadow layer from setShadowPaint show on the focus circle, which
     * is a shape rather than text.
     */
    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        resetPaint();
        // 15 px dash and 15 px gap, shared by the grid lines and the focus marker's vertical line.
        mEffects = new DashPathEffect(new float[]{15, 15, 15, 15}, 0);
        mPath = new Path();
        mTextPaint = new TextPaint();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // The height is split into 8.5 rows: the title sits at row 1, 100% at row 2 and 0% at row
        // 7, so each row is 20%. Widths are fractions of 345 units; for a width of 690, the labels
        // start at x 42, the lines at x 116 and are 518 wide, and the axis runs from x 100 for 550
        // px.
        mRowHeight = (int) (mViewHeight / 8.5f);
        mHundredY = mRowHeight * 2;
        mZeroY = mRowHeight * 7;
        // The date axis sits half a row below the 0% line, and the date text 0.8 of a row below
        // the axis.
        mBottomY = (int) (mZeroY + 0.5f * mRowHeight);
        mPercentageTextX = mViewWidth * 21 / 345;
        mPercentageLineX = mViewWidth * 58 / 345;
        mPercentageLineWidth = mViewWidth * 259 / 345;
        mBottomX = mViewWidth * 50 / 345;
        mBottomWidth = mViewWidth * 275 / 345;
        mDateTextY = (int) (mBottomY + mRowHeight * 0.8f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFirstDay != null && mLastDay != null) {
            // With a single day the division would be by zero, so the whole line width is used
            // instead.
            if (differentDays(mFirstDay, mLastDay) != 0) {
                mDayWidthDiff = mPercentageLineWidth / differentDays(mFirstDay, mLastDay);
            } else {
                mDayWidthDiff = mPercentageLineWidth;
            }
        }

        // Spot pixels depend on both the layout values and mDayWidthDiff, so they are measured
        // here on every draw, after the step above.
        if (mSpots != null) {
            for (Spot spot : mSpots) {
                spot.onMeasure();
            }
        }

        // Draw helpers change style, color and path effect, so the paint returns to known defaults
        // before each frame.
        resetPaint();

        drawLinesOfEveryTwentyPercent(canvas);
        mPaint.setColor(Utility.getIsNightMode() ? 0xff424242 : 0xffe1e1e1);
        canvas.drawLine(mBottomX, mBottomY,
                mBottomX + mBottomWidth,
                mBottomY, mPaint);

        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextSize(dip2px(8));
        canvas.drawText(Utility.
                        getResString(R.string.battery_for_go_page_statistics_remaining_power),
                mPercentageTextX,
                mRowHeight,
                mPaint);
        mPaint.setTextSize(dip2px(14));
        // With no spots, only a centred no-data message is drawn in place of the dates and the
        // curve.
        if (mSpots != null && !mSpots.isEmpty()) {
            drawAroundTexts(canvas);
            drawSpots(canvas);
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(Utility.getResString(R.string.battery_for_go_page_statistics_no_data),
                    getMeasuredWidth() / 2, getMeasuredHeight() / 2, mPaint);
        }
    }

    private long downTime;
    private float downX;

    /**
     * Dragging selects the first spot whose x is within 10 dp of the finger. A release counts as a
     * tap only if it comes under 300 ms after the press and within 10 px of it, and then it needs
     * both x and y within 10 dp of a spot. Returning true keeps the move and up events coming
     * after the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSpots != null && !mSpots.isEmpty()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (Spot s : mSpots) {
                        if (s.xInside(event.getX())) {
                            mFocusSpot = s;
                            mFocusDate = s.date;
                            break;
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (System.currentTimeMillis() - downTime < 300 &&
                            Math.abs(event.getX() - downX) < 10) {
                        for (Spot s : mSpots) {
                            if (s.pointInside(event.getX(), event.getY())) {
                                mFocusSpot = s;
                                mFocusDate = s.date;
                                invalidate();
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        return true;
    }

    private void drawSpots(Canvas canvas) {
        if (mSpots == null || mSpots.isEmpty()) {
            return;
        }
        // The path follows mSpots in list order, which setDates sorts by date, so the line runs
        // left to right.
        mPath.reset();
        mPath.moveTo(mSpots.get(0).x, mSpots.get(0).y);
        for (int i = 1; i < mSpots.size(); i++) {
            mPath.lineTo(mSpots.get(i).x, mSpots.get(i).y);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xff009de1);
        mPaint.setStrokeWidth(dip2px(1));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        for (Spot spot : mSpots) {
            // The focus spot is matched again by date, because a new map may replace the Spot
            // objects. It is skipped here and drawn larger below.
            if (spot.date.equals(mFocusDate)) {
                mFocusSpot = spot;
                continue;
            }
            canvas.drawCircle(spot.x, spot.y, dip2px(2), mPaint);
        }
        if (mFocusSpot != null) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mFocusSpot.x, mFocusSpot.y, dip2px(5), mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(mEffects);
            mPaint.setStrokeWidth(2);
            canvas.drawLine(mFocusSpot.x, mFocusSpot.y, mFocusSpot.x, mBottomY, mPaint);
            // setShadowPaint resets the paint, clearing the dash effect, before the shadowed
            // circle is drawn on the axis under the focus spot.
            setShadowPaint(mPaint);
            canvas.drawCircle(mFocusSpot.x, mBottomY, dip2px(10), mPaint);
        }
    }

    private Paint setShadowPaint(Paint paint) {
        paint.reset();
        paint.setColor(Utility.getIsNightMode() ? 0xff000000 : 0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShadowLayer(
                dip2px(2),
                0, dip2px(1),
                getDarkerColor(Utility.getIsNightMode() ? 0xff424242 : 0xffe1e1e1));
        return paint;
    }

    /**
     * Raises saturation by 0.1 and lowers brightness by 0.1 in HSV space, for the shadow color
     * under the focus marker.
     */
    public int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Gives the day count from cal1 to cal2 using day of year. If the years differ, the length of
     * the earlier year is added to the later date. For Dec 31, 2019 (day 365) and Jan 1, 2020 (day
     * 1), 2019 is not a leap year, so day2 becomes 366 and the result is 1. Either argument being
     * null gives 0.
     */
    private int differentDays(Calendar cal1, Calendar cal2) {
        if (cal1 != null && cal2 != null) {
            int day1 = cal1.get(Calendar.DAY_OF_YEAR);
            int day2 = cal2.get(Calendar.DAY_OF_YEAR);

            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            if (year1 != year2)
            {
                int timeDistance = 0;
                int smallYear = year2 > year1 ? year1 : year2;
                // Gregorian leap year rule: divisible by 4 and not by 100, or divisible by 400.
                if ((smallYear % 4 == 0) && (smallYear % 100 != 0) || (smallYear % 400) == 0) {
                    timeDistance = 366;
                } else {
                    timeDistance = 365;
                }

                if (year1 > year2) {
                    day1 += timeDistance;
                } else {
                    day2 += timeDistance;
                }
            }
            return day2 - day1;
        }
        return 0;
    }

    private void drawAroundTexts(Canvas canvas) {
        if (mFirstDay != null && mLastDay != null) {
            // The first date uses the left alignment set by resetPaint in onDraw. The last date is
            // right-aligned and drawn only when it is a different day, and a centred "..." appears
            // only when at least one day lies between them.
            canvas.drawText(timeFormat.format(mFirstDay.getTime()),
                    mBottomX,
                    mDateTextY,
                    mPaint);
            if (differentDays(mFirstDay, mLastDay) != 0) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(timeFormat.format(mLastDay.getTime()),
                        mBottomX + mBottomWidth,
                        mDateTextY,
                        mPaint);
            }
            if (differentDays(mFirstDay, mLastDay) > 1) {
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("...",
                        mBottomX + mBottomWidth / 2,
                        mDateTextY,
                        mPaint);
            }
            mPaint.setColor(0xff009de1);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            // Needs mFocusDate, which setDates sets to the last day. The text is right-aligned to
            // the end of the percentage lines, and the dot is placed 10 dp to the left of its
            // measured width.
            String str = timeFormat.format(mFocusDate.getTime()) + " - " +
                    String.valueOf(mBatteryUsageMap.get(mFocusDate)) + "%";
            float strWidth = mPaint.measureText(str);
            canvas.drawCircle(mPercentageLineX + mPercentageLineWidth - strWidth - dip2px(10),
                    mRowHeight - dip2px(7), dip2px(4), mPaint);
            canvas.drawText(str,
                    mPercentageLineX + mPercentageLineWidth,
                    mRowHeight,
                    mPaint);
        }
    }

    /**
     * Paint.reset wipes every setting, including shader and path effect, before the chart defaults
     * are applied again.
     */
    private Paint resetPaint() {
        Paint p = this.mPaint;
        mPaint.reset();
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setStrokeWidth(2);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTextSize(dip2px(14));
        return p;
    }

    private void drawLinesOfEveryTwentyPercent(Canvas canvas) {
        mPaint.setPathEffect(mEffects);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Utility.getIsNightMode() ? 0xff424242 : 0xffe1e1e1);
        // Six lines from the 100% row down to the 0% row, one row apart.
        for (int i = 0; i < 6; i++) {
            int y = mRowHeight * i + mHundredY;
            canvas.drawLine(mPercentageLineX,
                    y,
                    mPercentageLineX + mPercentageLineWidth,
                    y,
                    mPaint);
        }
        mPaint.setPathEffect(null);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 6; i++) {
            String text = String.valueOf(i * 20);
            // Labels count up from the 0% line. The 7 dp offset moves each baseline below its line
            // so the text sits near the line it labels.
            int y = (int) (mZeroY - mRowHeight * i + dip2px(7));
            canvas.drawText(text,
                    mPercentageTextX,
                    y,
                    mPaint);
        }
    }

    /**
     * Converts dp to px with the screen density, plus 0.5 for rounding; the result stays a float.
     */
    public float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    public void setDates(Map<Calendar, Integer> batteryUsageMap) {
        mLastDay = null;
        mFirstDay = null;
        mBatteryUsageMap = batteryUsageMap;
        // A null map clears the day range and redraws without rebuilding mSpots.
        if (mBatteryUsageMap == null) {
            invalidate();
            return;
        }

        // A single pass finds the earliest and latest keys with Calendar.compareTo. The first key
        // seeds both ends.
        for (Calendar c : mBatteryUsageMap.keySet()) {
            if (mFirstDay == null || mLastDay == null) {
                mLastDay = c;
                mFirstDay = c;
            }
            if (c.compareTo(mFirstDay) < 0) {
                mFirstDay = c;
            } else if (c.compareTo(mLastDay) > 0) {
                mLastDay = c;
            }
        }
        // Each new data set starts with the focus on the latest day.
        mFocusDate = mLastDay;

        mSpots = new ArrayList<>();
        for (Calendar c : mBatteryUsageMap.keySet()) {
            Integer integer = mBatteryUsageMap.get(c);
            mSpots.add(new Spot(c, integer));
        }

        Collections.sort(mSpots, new Comparator<Spot>() {
            @Override
            public int compare(Spot lhs, Spot rhs) {
                return lhs.date.compareTo(rhs.date);
            }
        });
        invalidate();
    }

    private class Spot {
        private final Calendar date;
        private int percentage;
        private int x;
        private int y;

        private Spot(Calendar date, int percentage) {
            this.date = date;
            this.percentage = percentage;
        }

        private void onMeasure() {
            // The x comes from whole days after the first day times the pixel step. The y uses
            // five rows for 0 to 100% in integer math; with rows of 100 px and 60%, y = 700 −
            // 30000/100 = 400.
            x = mPercentageLineX + mDayWidthDiff * differentDays(mFirstDay, date);
            Log.d("ContentValues", "onMeasure: mPercentageLineX = " + mPercentageLineX + "-- " +
                    "mDayWidthDiff * differentDays(mFirstDay, date) = " + (
                    mDayWidthDiff * differentDays(mFirstDay, date)) + "--" +
                    "x = " + x);
            y = mZeroY - mRowHeight * 5 * percentage / 100;
        }

        /**
         * A square hit box of 10 dp on each side of the spot, used for taps. xInside ignores the
         * vertical position, for drags.
         */
        private boolean pointInside(float eventX, float eventY) {
            return Math.abs(eventX - x) < dip2px(10) && Math.abs(eventY - y) < dip2px(10);
        }

        private boolean xInside(float eventX) {
            return Math.abs(eventX - x) < dip2px(10);
        }
    }
}

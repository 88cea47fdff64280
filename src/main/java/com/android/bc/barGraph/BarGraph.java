/*
 * Draws a bar chart of daily durations in seconds, with one rounded bar per day, a dashed
 * 20-minute reference line, Sunday date labels and a callout for the selected day. setData shifts
 * the series so the days with data sit in the middle, then setAdaptedData computes scales through
 * refreshValues and builds one RectF per day. onDraw and onTouchEvent both read that rect list.
 * Until setData runs, mIsHasData is false and only the frame and a no-data message are drawn;
 * setNoData returns the view to that state. Layout changes recompute the scales in onLayout, but
 * only setData rebuilds the bar rects.
 */
package com.android.bc.barGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BarGraph extends View {

    private static final int RED_COLOR = Color.rgb(255, 94, 98);
    /**
     * Distance from the view bottom to the bars' baseline. The selection line, dash line and bars
     * all measure upward from here.
     */
    private static final int BOTTOM_LINE_Y = Utility.dip2px(23);

    private float mWidthUnit;               // Each bar's width.
    private float mHeightUnit;              // Average 1 unit height of bar graph.(Only when > 20 min)
    private float mLowAreaHeightUnit;       // Average 1 unit height of bar graph.(Only when <= 20 min)

    /**
     * Date of bar index 0; bar i shows this date plus i days.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private SimpleDateFormat sdf;

    private float mGraphWidth;
    private float mGraphHeight;

    /**
     * Number of bars built, drawn and hit-tested; data must hold at least this many entries.
     */
    private int amount;
    /**
     * Per-day durations in seconds. Values over 1200 (20 minutes) are drawn red and scaled with
     * mHeightUnit.
     */
    private int[] data;
    /**
     * Largest duration used for vertical scaling; it is at least 20 once setAdaptedData has run.
     */
    private int max;

    private float radius;                   // The r of the corner.
    private RectF tempRect;                 // Temp bar rectF.
    private List<RectF> rectFList;          // List of each bar rectF.

    private int mSelectedIndex;             // The index of the selected day.
    /**
     * False until setAdaptedData runs; while false, no bars, dash line or selection are drawn.
     */
    private boolean mIsHasData;

    /**
     * Bounds of the selection callout box, reset on each draw.
     */
    private RectF mTopRect;

    private int gridColor;
    private Paint linePaint;
    private Paint dashPaint;
    private Paint pillarPaint;

    public BarGraph(Context context) {
        super(context);
        init();
    }

    /**
     * Stores the series but leaves mIsHasData false, so nothing is plotted until setData is
     * called.
     */
    public BarGraph(Context context, int amount, int data[], int max, View gridLinePattern) {
        super(context);
        this.amount = amount;
        this.data = data;
        this.max = max;
        init();
    }

    public BarGraph(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarGraph(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rectFList = new ArrayList<>();
        tempRect = null;

        sdf = new SimpleDateFormat("MM/dd", Locale.US);

        gridColor = Utility.getIsNightMode() ? 0xFF424242 : 0xFFE1E1E1;
        // Default vertical scale of 1dp per second, used until refreshValues sees a non-zero max.
        mHeightUnit = Utility.dip2px(1);

        initPaint();
        mTopRect = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refreshValues();
    }

    /**
     * Reserves 50dp on the right for axis labels and 80dp vertically for the callout and date
     * rows. Dividing the width by 56 gives 28 bar slots, each a bar one unit wide followed by a
     * one-unit gap.
     */
    private void refreshValues() {

        mGraphWidth = getWidth() - Utility.dip2px(50);
        mGraphHeight = getHeight() - Utility.dip2px(80);

        mWidthUnit = mGraphWidth / 56;

        if (max != 0) {
            // Example: with 400px of graph height and a max of 36000 seconds, one second is about
            // 0.011px, so a 20-minute bar would be only about 13px tall.
            mHeightUnit = mGraphHeight / max;
            mLowAreaHeightUnit = mHeightUnit;
            // Short durations get their own scale so the 20-minute mark sits at least 12dp above
            // the baseline; when the linear scale already exceeds that, both scales are equal. For
            // example, if 12dp is 36px, mLowAreaHeightUnit becomes 36/1200 = 0.03px per second.
            if (mLowAreaHeightUnit * 20 * 60 < Utility.dip2px(12)) {
                mLowAreaHeightUnit = Utility.dip2px(12) / (float) (20 * 60);
            }
        }

        // A corner radius of half the bar width caps each bar with a semicircle.
        radius = mWidthUnit / 2;
    }

    private void initPaint() {
        pillarPaint = new Paint();
        pillarPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setColor(Utility.getIsNightMode() ? 0xFF999999 : Color.GRAY);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setTextSize(Utility.dip2px(11));
        linePaint.setStrokeWidth(Utility.dip2px(0.8f));
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);

        dashPaint = new Paint();
        dashPaint.setColor(gridColor);
        dashPaint.setStrokeWidth(Utility.dip2px(0.8f));
        dashPaint.setStyle(Paint.Style.STROKE);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dashPaint.setPathEffect(new DashPathEffect(new float[] {Utility.dip2px(5), Utility.dip2px(5)}, 0));
    }

    /**
     * Draws in a fixed order, so the selection callout and its line land on top of the bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDecors(canvas);

        if (!mIsHasData) {
            // Puts the message at the vertical middle of the graph area, above the bottom date
            // rows.
            float textCenterY = getHeight() - Utility.dip2px(20) - mGraphHeight / 2;
            canvas.drawText(Utility.getResString(R.string.battery_for_go_page_statistics_no_data), mGraphWidth / 2, textCenterY,
                    linePaint);
        } else {
            drawDashLine(canvas);
            drawDays(canvas);
            drawSelect(canvas);
        }
    }

    private void drawSelect(Canvas canvas) {
        if (mIsHasData) {
            float centerX = rectFList.get(mSelectedIndex).centerX();

            // Centres the 60dp callout on the selected bar, clamped so it never starts left of the
            // view edge.
            int left = (int) (centerX - Utility.dip2px(30));
            if (left < 0) left = 0;
            int right = left + Utility.dip2px(60);
            mTopRect.set(left, Utility.dip2px(15), right, Utility.dip2px(50));

            // Red above 20 minutes (1200 seconds), blue otherwise. The same paint then draws the
            // line from the callout down to the baseline.
            linePaint.setColor(data[mSelectedIndex] > 20 * 60 ? RED_COLOR : 0xFF009DE1);

            canvas.drawRoundRect(mTopRect, Utility.dip2px(5), Utility.dip2px(5), linePaint);

            canvas.drawLine(centerX, Utility.dip2px(50), centerX,
                    getHeight() - BOTTOM_LINE_Y, linePaint);

            linePaint.setColor(Utility.getIsNightMode() ? Color.BLACK : Color.WHITE);
            linePaint.setTextAlign(Paint.Align.CENTER);

            // Clones the start date so that mStartTime itself is not shifted.
            Calendar day = (Calendar) mStartTime.clone();
            day.add(Calendar.DAY_OF_YEAR, mSelectedIndex);

            String text;
            // Durations over one minute show whole minutes, truncated, so 150 seconds shows "2"
            // plus the minute string. Values from 1 to 60 show seconds, and zero or less shows "0"
            // seconds.
            if (data[mSelectedIndex] > 60) {
                text = data[mSelectedIndex] / 60 + Utility.getResString(R.string.common_time_minute);
            } else {
                if (data[mSelectedIndex] > 0) {
                    text = data[mSelectedIndex] + Utility.getResString(R.string.common_time_second);
                } else {
                    text = "0" + Utility.getResString(R.string.common_time_second);
                }
            }
            canvas.drawText(text, mTopRect.centerX(), mTopRect.bottom - Utility.dip2px(20), linePaint);
            canvas.drawText(sdf.format(day.getTime()), mTopRect.centerX(), mTopRect.bottom - Utility.dip2px(5),
                    linePaint);
        }
    }

    /**
     * Draw static things.
     */
    private void drawDecors(Canvas canvas) {

        // linePaint is shared by every drawing step, so each step sets its colour and alignment
        // before use.
        linePaint.setColor(gridColor);
        // Draw bottom lines.
        float y1 = getHeight() - Utility.dip2px(1);
        float y2 = getHeight() - Utility.dip2px(20);
        canvas.drawLine(0, y2, mGraphWidth, y2, linePaint);
        canvas.drawLine(0, y1, mGraphWidth, y1, linePaint);

        linePaint.setColor(Utility.getIsNightMode() ? 0xFF999999 : Color.GRAY);
        linePaint.setTextAlign(Paint.Align.CENTER);

        // Labels only Sundays. With Calendar.SUNDAY as 1, (dayOfWeek + i) % 7 == 1 holds when day
        // i falls on a Sunday. Example: a Wednesday start (4) gives i = 4, 11, 18, 25. It always
        // scans 28 days, whatever amount is, and centres each label on the left edge of that day's
        // bar.
        int dayOfWeek = mStartTime.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 28; i++) {
            if ((dayOfWeek + i) % 7 == 1) {
                Calendar day = (Calendar) mStartTime.clone();
                day.add(Calendar.DAY_OF_YEAR, i);
                canvas.drawText(sdf.format(day.getTime()), i * mWidthUnit * 2, getMeasuredHeight()
                        - Utility.dip2px(6), linePaint);
            }
        }

        linePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(Utility.getResString(R.string.battery_for_go_page_statistics_date), mGraphWidth + Utility.dip2px(15), y2, linePaint);

        // Height of the 20-minute mark on the short-duration scale. The label is placed 5dp below
        // the dashed line drawn at the same height.
        float v = 20 * 60 * mLowAreaHeightUnit;
        float lowHeight = getHeight() - BOTTOM_LINE_Y - v + Utility.dip2px(5);

        if (mIsHasData) {
            canvas.drawText("20" + Utility.getResString(R.string.common_time_minute), mGraphWidth + Utility.dip2px(15), lowHeight, linePaint);
        }

        canvas.drawText(Utility.getResString(R.string.battery_page_statistics_table_y_axis), 0, Utility.dip2px(13), linePaint);
    }

    /**
     * Draw day bars.
     */
    private void drawDays(Canvas canvas) {

        if (mIsHasData) {
            for (int i = 0; i < amount ; i++) {
                // The selected bar turns blue only when it is under 20 minutes. Other bars are red
                // above 1200 seconds and white or black by night mode.
                if (mSelectedIndex == i && data[i] < 20 * 60) {
                    pillarPaint.setColor(Utility.getResColor(R.color.common_blue_text));
                } else {
                    pillarPaint.setColor(data[i] > 20 * 60 ? RED_COLOR : Utility.getIsNightMode() ? Color.WHITE : Color.BLACK);
                }
                canvas.drawRoundRect(rectFList.get(i), radius, radius, pillarPaint);
            }
        }
    }

    /**
     * Draw dash line.
     */
    private void drawDashLine(Canvas canvas) {
        if (mIsHasData) {
            float v = 20 * 60 * mLowAreaHeightUnit;
            float y = getHeight() - BOTTOM_LINE_Y - v;

            canvas.drawLine(0, y, mGraphWidth, y, dashPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns true even with no bars, so the view keeps receiving the gesture.
        if (rectFList == null || rectFList.size() == 0) {
            return true;
        }

        int tempX = (int) event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Picks the first bar whose right edge is past the touch, so a touch in the gap
                // after a bar selects the next bar. Days with zero or less stay unselectable, and
                // touches right of the last bar change nothing.
                for (int i = 0; i < amount; i++) {
                    tempRect = rectFList.get(i);
                    if (tempRect.right > tempX) {
                        if (data[i] > 0) {
                            mSelectedIndex = i;
                            invalidate();
                        }
                        break;
                    }
                }
                break;
        }
        // Consuming every event keeps ACTION_MOVE arriving, which lets a drag sweep the selection
        // across bars.
        return true;
    }

    /**
     * The value lasts only until the next refreshValues call, which resets it to half the bar
     * width.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Shifts the days so that the range of days with data is centered in the graph.
     */
    public void setData(int amount, int data[], int max, Calendar startTime) {

        // With no positive entries, neither loop finds a match, which leaves the full range
        // 0..amount-1 and a shift of zero.
        int startIndex = 0;
        int endIndex = amount - 1;

        for (int i = 0; i < amount; i++) {
            if (data[i] > 0) {
                startIndex = i;
                break;
            }
        }

        for (int i = amount - 1; i >= 0; i--) {
            if (data[i] > 0) {
                endIndex = i;
                break;
            }
        }

        int startMovRightAmount;
        int halfIncompleteAmount = (amount - 1) / 2;
        int halfDataAmount       = (startIndex + endIndex) / 2;

        // This shift moves the midpoint of the data range onto the middle index. Example: amount
        // 28 with data only on days 2 to 5 gives 3 - 13 = -10, so shifted index 12 reads data[2]
        // and the data occupies indices 12 to 15.
        startMovRightAmount = halfDataAmount - halfIncompleteAmount;

        int[] shiftedData = new int[amount];

        for (int i = 0; i < amount; i++) {
            // Indices that map outside the original array become zero-duration days.
            if (i + startMovRightAmount > amount - 1 || i + startMovRightAmount < 0) {
                shiftedData[i] = 0;
            } else {
                shiftedData[i] = data[i + startMovRightAmount];
            }
        }
        // Moves the caller's Calendar itself by the same number of days so dates still match their
        // bars; in the example above, the start moves 10 days earlier.
        startTime.add(Calendar.DAY_OF_YEAR, startMovRightAmount);

        setAdaptedData(amount, shiftedData, max, startTime);
    }

    /**
     * Builds the bar rects and selects today's bar if it is in range.
     */
    private void setAdaptedData(int amount, int data[], int max, Calendar startTime) {
        mIsHasData = true;
        mStartTime = startTime;
        this.amount = amount;
        this.data = data;
        // Scaling uses a max of at least 20 seconds, which also keeps refreshValues away from its
        // zero check.
        this.max = max > 20 ? max : 20;

        // Must run before the rects are built, because they use width and height units taken from
        // the current view size.
        refreshValues();

        rectFList.clear();
        for (int i = 0; i < amount; i++) {

            float barHeight;
            if (data[i] > 20 * 60) {
                barHeight = mHeightUnit * data[i];
            } else {
                barHeight = mLowAreaHeightUnit * data[i];
            }

            // Gives any non-zero bar a height of at least 8dp so that tiny durations stay visible.
            if (barHeight < Utility.dip2px(8) && barHeight != 0) {
                barHeight = Utility.dip2px(8);
            }

            // Bars stand on a baseline 23dp above the view bottom and occupy every other width
            // unit.
            int baseLine = getHeight() - BOTTOM_LINE_Y;
            RectF rect = new RectF(i * 2 * mWidthUnit, baseLine - barHeight, (i * 2 + 1) * mWidthUnit, baseLine);
            rectFList.add(rect);
        }

        Calendar todayDate = Calendar.getInstance();

        // Counts whole days from the start date to now, truncated. If today falls within the
        // range, its bar is preselected; otherwise bar 0 is. Example: a start 30 days ago with 28
        // bars gives countMinute 30, so index 0 is selected.
        int countMinute = (int) ((todayDate.getTimeInMillis() - startTime.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
        int index = 0;

        if (amount > countMinute) {
            index = countMinute;
        } else {
            index = 0;
        }

        mSelectedIndex = index;
        invalidate();
    }

    /**
     * Leaves the old rects and data in place but hides them, since every drawing step checks
     * mIsHasData.
     */
    public void setNoData() {
        mIsHasData = false;
        invalidate();
    }
}

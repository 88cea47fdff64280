/*
 * Builds a week-aligned calendar grid of per-day battery entries inside a RelativeLayout: a title
 * bar with the current year, month and a minute tip, then one square cell per entry showing its
 * day of month and an info string. The caller stores a list with setBatteryDayInfoList and then
 * calls initUI, which reads that list through getLineNumber and getFirstVisibleDateIndex to size
 * the grid and place each cell by margins below the title. refreshUI later edits only the texts
 * and info colors of the cells already built, pairing the i-th new entry with the i-th created
 * cell and the i-th stored entry, and then adopts the new list. onSizeChanged records the measured
 * size, which the next initUI call uses in place of the screen-width fallback.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Battery calendar layout
 */
public class BatteryCalendarView extends RelativeLayout {
    /**
     * Also the divisor that turns the grid width into one cell's width, and the stride between
     * grid lines when mapping a cell to a list index.
     */
    public final static int ROW_NUMBER = 7; // number of days in one calendar line
    private final static String TAG = "BatteryCalendarView";

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    private ArrayList<BatteryDayInfo> mBatteryDayInfoList;     // battery info list, acording to this list, battery calander view will refresh
    private List<BatteryCalendarDateView> mCalendarDateViewList; // battery calander date list, each date
    private TextView mTitleYear;
    private TextView mTitleMonth;
    private TextView mMinuteTip;

    private int mHighLightBackgroundAndTextColor;
    private int mHighLightTextColor;
    /**
     * Set from the measured size in onSizeChanged, or from the screen width in initUI when still
     * zero; initUI then overwrites mHeight with the grid height, cell height times line count.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public BatteryCalendarView(Context context) {
        super(context);
        init(context);
    }

    public BatteryCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        mBatteryDayInfoList = new ArrayList<BatteryDayInfo>();
        mCalendarDateViewList = new ArrayList<BatteryCalendarDateView>();
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    public void setHighLightBackgroundAndTextColor(int color) {
        this.mHighLightBackgroundAndTextColor = color;
    }

    public void setHighLightTextColor(int color) {
        this.mHighLightTextColor = color;
    }

    // initialize ui components
    public void initUI() {
        try {
            // The title and date cells of an earlier call are removed with the tracking list, so a
            // second call builds the calendar afresh.
            removeAllViews();
            mCalendarDateViewList.clear();

            // Zero lines means an empty list, in which case nothing below is built.
            int lineNum = getLineNumber();
            // Despite its name, this holds the number of empty leading cells before the first
            // date, counted from Sunday. On an empty list the get(0) inside throws, and the catch
            // below ends initUI with the view left empty after removeAllViews.
            int invisibleDateIndex = getFirstVisibleDateIndex();

            if (0 != lineNum) {
                // the width and height are still 0 when this is invoked before the layout has been measured,
                // so fall back to the screen width.
                if (0 == mWidth || 0 == mHeight) {
                    Log.e(TAG, "(init) --- 0 == mWidth || 0 == mHeight");
                    // Screen width minus the side margin on both sides. For example, a 1080 px
                    // screen with a 24 px margin gives 1032, so each cell is 1032 / 7 = 147 px
                    // after integer division.
                    mWidth = (int) (GlobalApplication.getInstance().getScreenWidth() - 2 * getResources().getDimension(R.dimen.battery_calendar_margin));
                }

                int tmpCellWidth = mWidth / ROW_NUMBER;
                // Cells are square, so the grid height depends only on the width and the number of
                // lines.
                int tmpCellHeight = tmpCellWidth;

                mHeight = tmpCellHeight * lineNum;

                // With at least one line, mHeight is zero only when the width is below seven
                // pixels and the cell width rounds down to zero.
                if (0 == mWidth || 0 == mHeight) {
                    return;
                }

                LayoutParams mParamsCalendarDateView;
                int mCalenderViewMarginLeftRight = (int) getResources().getDimension(R.dimen.battery_calendar_margin);

                // add title bar month and year tips
                RelativeLayout mTitleRelativeLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.battery_calendar_title_layout, null, false);
                LayoutParams mNormalLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                mNormalLayoutParams.setMargins(mCalenderViewMarginLeftRight, 0, mCalenderViewMarginLeftRight, 0);
                addView(mTitleRelativeLayout, mNormalLayoutParams);
                // A fixed id is needed so every date cell can be placed with a BELOW rule against
                // this title view.
                mTitleRelativeLayout.setId(1);

                mTitleYear = (TextView) mTitleRelativeLayout.findViewById(R.id.year_text);
                mTitleMonth = (TextView) mTitleRelativeLayout.findViewById(R.id.month_text);
                mTitleYear.setText("" + Calendar.getInstance().get(Calendar.YEAR));
                String currentMonthString = getCurrentMonthString();
                mTitleMonth.setText(currentMonthString);

                mMinuteTip = (TextView) mTitleRelativeLayout.findViewById(R.id.battery_min_tip);
                mMinuteTip.setText("(" + Utility.getResString(R.string.battery_page_stat_minute_tip) + ")");

                // Picks the shorter cell side; with square cells both sides are equal, so this is
                // the cell width.
                int daySelectSqureWidth = (tmpCellWidth > tmpCellHeight) ? tmpCellHeight : tmpCellWidth;
                // The date text is a quarter of the cell side, converted from pixels to sp, and
                // the info text three quarters of that; a 147 px cell gives about 36.75 px before
                // conversion.
                int tmpDateTextSize = Utility.px2sp(daySelectSqureWidth / 4.0f);
                Log.d(TAG, "(init) --- dateTextSize = " + tmpDateTextSize);
                int tmpPercentTextSize = tmpDateTextSize * 3 / 4;

                for (int line = 0; line < lineNum; line++) {
                    for (int row = 0; row < ROW_NUMBER; row++) {
                        int tmpInstanceDateIndex = line * ROW_NUMBER + row - invisibleDateIndex;

                        if (tmpInstanceDateIndex < 0) {
                            continue;
                        }

                        // Past the last entry this leaves only the inner loop; every later line
                        // also starts past the end and breaks at once, so no further cells are
                        // created.
                        if (tmpInstanceDateIndex >= mBatteryDayInfoList.size()) {
                            break;
                        }

                        BatteryDayInfo tmpBatteryDayInfo = mBatteryDayInfoList.get(tmpInstanceDateIndex);

                        // Entries skipped here get no cell, so mCalendarDateViewList can end up
                        // shorter than the entry list, and refreshUI then rejects a list of the
                        // full length.
                        if (null == tmpBatteryDayInfo) {
                            Log.e(TAG, "(refreshUI) --- batteryDayInfo is null");
                            continue;
                        } else if (null == tmpBatteryDayInfo.getDate()) {
                            Log.e(TAG, "(refreshUI) --- batteryDayInfo.getDate() is null");
                            continue;
                        }

                        BatteryCalendarDateView tmpBatteryCalendarDataVIew = new BatteryCalendarDateView(mContext);
                        if (tmpBatteryDayInfo.isBackgroundHighLight()) {
                            tmpBatteryCalendarDataVIew.setBackgroundResource(R.drawable.battery_date_select_bacground);
                        }

                        Log.d(TAG, "(refreshUI) --- line = " + line + "; row = " + row + "; BatteryPercent" + tmpBatteryDayInfo.getInfo());
                        TextView tmpDateTextView = tmpBatteryCalendarDataVIew.getDateText();
                        tmpDateTextView.setText("" + tmpBatteryDayInfo.getDate().get(Calendar.DAY_OF_MONTH));
                        tmpDateTextView.setTextSize(tmpDateTextSize);
                        // Dates in an earlier month than the current one are drawn gray, current
                        // or later ones black.
                        boolean tmpIsLastMonth = isBeforeCurrentMonth(tmpBatteryDayInfo.getDate());
                        if (tmpIsLastMonth) {
                            tmpDateTextView.setTextColor(getResources().getColor(R.color.gray));
                        } else {
                            tmpDateTextView.setTextColor(getResources().getColor(R.color.black));
                        }

                        TextView tmpPowerPercentText = tmpBatteryCalendarDataVIew.getInfoText();
                        tmpPowerPercentText.setText(tmpBatteryDayInfo.getInfo());
                        tmpPowerPercentText.setTextSize(tmpPercentTextSize);

                        // Text highlight colors only the info text; the date text keeps its gray
                        // or black month color.
                        if (tmpBatteryDayInfo.isTextHighLight()) {
                            tmpPowerPercentText.setTextColor(getResources().getColor(R.color.battery_date_select_text));
                        } else {
                            if (tmpIsLastMonth) {
                                tmpPowerPercentText.setTextColor(getResources().getColor(R.color.gray));
                            } else {
                                tmpPowerPercentText.setTextColor(getResources().getColor(R.color.black));
                            }
                        }

                        // Absolute placement by margins: the column offset plus the side margin on
                        // the left, and the line offset measured from the bottom of the title.
                        int tmpCalendarDateViewLeftMargin = tmpCellWidth * row + mCalenderViewMarginLeftRight;
                        int tmpCalendarDateViewTopMargin = tmpCellHeight * line;

                        mParamsCalendarDateView = new LayoutParams(tmpCellWidth, tmpCellHeight);
                        mParamsCalendarDateView.setMargins(tmpCalendarDateViewLeftMargin, tmpCalendarDateViewTopMargin, 0, 0);
                        Log.d(TAG, "(initUI) --- titleView.getId() = " + mTitleRelativeLayout.getId());
                        mParamsCalendarDateView.addRule(RelativeLayout.BELOW, mTitleRelativeLayout.getId());
                        addView(tmpBatteryCalendarDataVIew, mParamsCalendarDateView);
                        // Cells are recorded in creation order, which is list order, so refreshUI
                        // can address them by the same index as the entries.
                        mCalendarDateViewList.add(tmpBatteryCalendarDataVIew);
                        Log.d(TAG, "(refreshUI) --- i = " + line + ";  j = " + row);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // whether the date lies in a month before the current one, also across a year boundary
    private boolean isBeforeCurrentMonth(Calendar date) {
        Calendar tmpNow = Calendar.getInstance();
        return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH) < tmpNow.get(Calendar.YEAR) * 12 + tmpNow.get(Calendar.MONTH);
    }

    private String getCurrentMonthString() {
        // Calendar.MONTH counts from zero, so adding one maps it to 1 to 12; the default branch
        // leaves the empty string as the title.
        int tmpCurrentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String currentMonthString = "";

        switch (tmpCurrentMonth) {
            case 1:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_1_month_tip);
                break;
            case 2:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_2_month_tip);
                break;
            case 3:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_3_month_tip);
                break;
            case 4:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_4_month_tip);
                break;
            case 5:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_5_month_tip);
                break;
            case 6:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_6_month_tip);
                break;
            case 7:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_7_month_tip);
                break;
            case 8:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_8_month_tip);
                break;
            case 9:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_9_month_tip);
                break;
            case 10:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_10_month_tip);
                break;
            case 11:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_11_month_tip);
                break;
            case 12:
                currentMonthString = getResources().getString(R.string.date_and_time_settings_dst_settings_page_12_month_tip);
                break;
            default:
                Log.e(TAG, "(getCurrentMonthString) --- illegal month");
                break;
        }

        return currentMonthString;
    }

    /**
     * Refresh data and ui
     * 
     * @param batteryDayInfoList --- the battery day info list.
     */
    public void refreshUI(ArrayList<BatteryDayInfo> batteryDayInfoList) {
        if (null == batteryDayInfoList) {
            Log.e(TAG, "(refreshUI) --- batteryDayInfoList is null");
            return;
        } else if (batteryDayInfoList.size() != mCalendarDateViewList.size()) {
            Log.e(TAG, "(refreshUI) --- batteryDayInfoList.size() != mCalendarDateViewList.size()");
            return;
        }

        // check the updated data and refresh calander.
        for (int i = 0; i < batteryDayInfoList.size(); i++) {
            BatteryDayInfo tmpNewBatteryDayInfo = batteryDayInfoList.get(i);
            boolean tmpIsLastMonth = isBeforeCurrentMonth(tmpNewBatteryDayInfo.getDate());

            if (batteryDayInfoList.get(i).getDate().get(Calendar.DAY_OF_MONTH) != mBatteryDayInfoList.get(i).getDate().get(Calendar.DAY_OF_MONTH)) {
                mCalendarDateViewList.get(i).getDateText().setText("" + batteryDayInfoList.get(i).getDate().get(Calendar.DAY_OF_MONTH));
            }

            if (null != batteryDayInfoList.get(i).getInfo() && !batteryDayInfoList.get(i).getInfo().equals(mBatteryDayInfoList.get(i).getInfo())) {
                mCalendarDateViewList.get(i).getInfoText().setText(batteryDayInfoList.get(i).getInfo());
            }

            if (batteryDayInfoList.get(i).isTextHighLight() != mBatteryDayInfoList.get(i).isTextHighLight()) {
                if (batteryDayInfoList.get(i).isTextHighLight()) {
                    mCalendarDateViewList.get(i).getInfoText().setTextColor(getResources().getColor(R.color.battery_date_select_text));
                } else {
                    // When the highlight is removed, the info text falls back to the same
                    // month-based gray or black that initUI uses.
                    if (tmpIsLastMonth) {
                        mCalendarDateViewList.get(i).getInfoText().setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        mCalendarDateViewList.get(i).getInfoText().setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }

        }

        // The stored reference becomes the baseline for the next refreshUI and the list that a
        // later initUI lays out.
        mBatteryDayInfoList = batteryDayInfoList;
    }

    /**
     * Get the number of empty cells before the first date in the first calendar line.
     * 
     * @return
     *      The days between the preceding Sunday and the first date.
     */
    private int getFirstVisibleDateIndex() {
        Calendar firstDayCalendar = mBatteryDayInfoList.get(0).getDate();
        Calendar firstSundayCalendar = (Calendar) firstDayCalendar.clone();

        while (Calendar.SUNDAY != firstSundayCalendar.get(Calendar.DAY_OF_WEEK)) {
            firstSundayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The divisor is one day in milliseconds as a float. A daylight-saving change makes the
        // gap an hour short or long, such as 47 hours giving about 1.958 days, which the rounding
        // below turns back into 2.
        double dates = (firstDayCalendar.getTimeInMillis() - firstSundayCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24f);

        try {
            // Rounds half up through the decimal string of the double; if that throws, the
            // unrounded value is truncated by the cast on return.
            dates = new BigDecimal(Double.valueOf(dates).toString()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
            Log.d(TAG, "(getFirstVisibleDateIndex) --- dates = " + dates);
        } catch (Exception e) {
        }

        return (int) dates;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int tmpWidth = getWidth();
        int tmpHeight = getHeight();

        if (0 != tmpWidth && 0 != tmpHeight) {
            mWidth = tmpWidth;
            mHeight = tmpHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Get the calander line number to display the battery info.
     * 
     * @return The line number.
     */
    private int getLineNumber() {
        int tmpColumnNumber = 0;

        if (mBatteryDayInfoList.size() <= 0) {
            return tmpColumnNumber;
        }

        Calendar firstDateCalendar = mBatteryDayInfoList.get(0).getDate();
        Calendar firstSundayCalendar = (Calendar) firstDateCalendar.clone();
        Calendar lastSaturdayCalendar;

        while (Calendar.SUNDAY != firstSundayCalendar.get(Calendar.DAY_OF_WEEK)) {
            firstSundayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        Calendar lastDateCalendar = mBatteryDayInfoList.get(mBatteryDayInfoList.size() - 1).getDate();
        lastSaturdayCalendar = (Calendar) lastDateCalendar.clone();

        while (Calendar.SATURDAY != lastSaturdayCalendar.get(Calendar.DAY_OF_WEEK)) {
            lastSaturdayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        double columnNumber = (lastSaturdayCalendar.getTimeInMillis() - firstSundayCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24f) + 1;
        columnNumber /= 7;
        try {
            // The same half-up rounding as the leading-cell count absorbs daylight-saving hours,
            // so the division comes out whole.
            columnNumber = new BigDecimal(Double.valueOf(columnNumber).toString()).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
            Log.d(TAG, "(getLineNumber) --- columnNumber = " + columnNumber);
        } catch (Exception e) {
        }

        tmpColumnNumber = (int) columnNumber;

        return tmpColumnNumber;
    }

    public ArrayList<BatteryDayInfo> getBatteryDayInfoList() {
        // Returns the stored list itself, so changes made through it reach the next initUI or
        // refreshUI comparison.
        return mBatteryDayInfoList;
    }

    public void setBatteryDayInfoList(ArrayList<BatteryDayInfo> batteryDayInfoList) {
        mBatteryDayInfoList = batteryDayInfoList;
    }

    /**
     * Battery information class, include date and the info text
     */
    public static class BatteryDayInfo {
        private Calendar mDate; // the date of the battery info
        private String mInfo; // battery info text shown under the date
        private boolean mIsBackgroundHighLight; // whether the date's background will display high light
        private boolean mIsTextHighLight; // whether the info text will display high light

        public BatteryDayInfo(Calendar date, String info, boolean isBackgroundHighLight, boolean isTextHighLight) {
            this.mDate = date;
            this.mInfo = info;
            this.mIsBackgroundHighLight = isBackgroundHighLight;
            this.mIsTextHighLight = isTextHighLight;
        }

        public Calendar getDate() {
            return mDate;
        }

        public void setDate(Calendar date) {
            this.mDate = date;
        }

        public String getInfo() {
            return mInfo;
        }

        public void setInfo(String info) {
            this.mInfo = info;
        }

        public boolean isBackgroundHighLight() {
            return mIsBackgroundHighLight;
        }

        public void setIsBackgroundHighLight(boolean isBackgroundHighLight) {
            this.mIsBackgroundHighLight = isBackgroundHighLight;
        }

        public boolean isTextHighLight() {
            return mIsTextHighLight;
        }

        public void setIsTextHighLight(boolean isTextHighLight) {
            this.mIsTextHighLight = isTextHighLight;
        }
    }

}

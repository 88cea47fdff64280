/*
 * Stand-in for the customised copy of material-calendarview that the app was written against:
 * a month view (title, week days, a grid of day cells) with one selected day, the user's taps and
 * month changes reported to the listeners, and highlighted days (the days that have recordings),
 * of which only the highlighted ones can be picked when the app says so.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    private final TextView mTitle;
    private final GridLayout mGrid;
    private CalendarDay mCurrentMonth = CalendarDay.today();
    private CalendarDay mSelected;
    private final List<CalendarDay> mHighlighted = new ArrayList<>();
    private boolean mUnhighlightedClickable = true;
    private int mSelectionColor = 0xFF2196F3;
    private int mNormalTextColor = Color.GRAY;
    private int mHighlightTextColor = Color.BLACK;
    private int mWeekDayAppearance;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs only reaches LinearLayout, unlike the library, which reads its own styleable
     * attributes here, so no calendar setting can be given in XML.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The header is this title alone, unlike the library, which adds previous and next arrows
        // and puts the months in a swipeable pager; here the month changes only through
        // goToPrevious, goToNext or setCurrentDate.
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(7);
        addView(mGrid);
        render();
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        render();
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        render();
    }

    public void setHighLightTextColor(int color) {
        mHighlightTextColor = color;
        render();
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setWeekDayTextAppearance(int resId) {
        mWeekDayAppearance = resId;
        render();
    }

    /**
     * The flag is ignored, unlike the library, where it is off by default and the calendar then
     * keeps six week rows for every month.
     */
    public void setDynamicHeightEnabled(boolean enabled) {
        // the grid always has the rows the month needs
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    public void setHighLightDate(List<CalendarDay> dates) {
        mHighlighted.clear();
        if (dates != null) {
            mHighlighted.addAll(dates);
        }
        render();
    }

    public void setIsUnhighlightDatesClickable(boolean clickable) {
        mUnhighlightedClickable = clickable;
        render();
    }

    public CalendarDay getSelectedDate() {
        return mSelected;
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(CalendarDay day) {
        mSelected = day;
        render();
    }

    public CalendarDay getCurrentDate() {
        return mCurrentMonth;
    }

    public void setCurrentDate(CalendarDay day) {
        setCurrentDate(day, true);
    }

    public void setCurrentDate(CalendarDay day, boolean animate) {
        if (day == null) {
            return;
        }
        boolean changed = day.getYear() != mCurrentMonth.getYear() || day.getMonth() != mCurrentMonth.getMonth();
        mCurrentMonth = CalendarDay.from(day.getYear(), day.getMonth(), 1);
        render();
        if (changed && mMonthListener != null) {
            mMonthListener.onMonthChanged(this, mCurrentMonth);
        }
    }

    public void goToPrevious() {
        moveMonth(-1);
    }

    public void goToNext() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        Calendar calendar = mCurrentMonth.getCalendar();
        calendar.add(Calendar.MONTH, delta);
        setCurrentDate(CalendarDay.from(calendar), true);
    }

    private void render() {
        if (mGrid == null) {
            return;
        }
        Calendar first = mCurrentMonth.getCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        mTitle.setText(String.format(Locale.getDefault(), "%1$tB %1$tY", first));
        mGrid.removeAllViews();
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = cell(weekDays[i]);
            if (mWeekDayAppearance != 0) {
                name.setTextAppearance(mWeekDayAppearance);
            }
            mGrid.addView(name);
        }
        for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++) {
            mGrid.addView(cell(""));
        }
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final CalendarDay day = CalendarDay.from(mCurrentMonth.getYear(), mCurrentMonth.getMonth(), d);
            TextView cell = cell(String.valueOf(d));
            boolean highlighted = mHighlighted.contains(day);
            cell.setTextColor(highlighted ? mHighlightTextColor : mNormalTextColor);
            if (day.equals(mSelected)) {
                cell.setBackgroundColor(mSelectionColor);
            }
            if (highlighted || mUnhighlightedClickable) {
                cell.setOnClickListener(v -> {
                    mSelected = day;
                    render();
                    if (mDateListener != null) {
                        mDateListener.onDateSelected(this, day, true);
                    }
                });
            }
            mGrid.addView(cell);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
        return view;
    }
}

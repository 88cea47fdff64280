/*
 * Shows a date header that can hold a tappable label, a horizontal strip with one cell per day of
 * the current month, buttons to step to the previous or next highlighted day, a list-mode toggle
 * and a calendar dialog. setCurrentDate is the central step. It stores the date, works out the
 * month's day range, rebuilds the strip, scrolls to the chosen day and formats the label.
 * setEnabledDates supplies the highlighted days, which decide which cells are enabled and where
 * the day-step buttons go. Picks, mode changes and dialog events go out through Delegate. While
 * hideDate is in effect, the onShow flag makes setEnabledDates, setPlaybackListMode and
 * setModeListButtonVisibility do nothing.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.DateItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.playback.PlaybackCalendarFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BCDatePicker extends FrameLayout implements View.OnClickListener {


    private TextView mTvDate;
    private View mCancel;
    private Calendar mCurrentDate;
    /**
     * mMaxDay and mMinDay hold the first and last day of the current date's month. They are set by
     * setCurrentDate and are 0 before it runs.
     */
    private int mMaxDay = 0;
    private int mMinDay;
    private RecyclerView mRecycler;
    private BCRecyclerAdapter mRecyclerAdapter;
    private LinearLayoutManager layoutManager;
    private Delegate mDelegate;
    private PlaybackCalendarFragment mCalendarFragment;
    /**
     * Enabled days, shared with the dialog. The next and previous lookups return the nearest day
     * only if this list is in ascending order.
     */
    private List<CalendarDay> mhighlightDates;
    private ImageView mImgShowNextDay;
    private ImageView mShowLastDayButton;
    private boolean mIsListMode;
    private View mSelectedPlaybackModeButton;
    private boolean mIsMonthDayStyle = false;
    /**
     * Cleared by hideDate and set again by showDate.
     */
    private boolean onShow = true;
    private View mDiv;

    public BCDatePicker(Context context) {
        super(context);
        init(context);
    }

    public BCDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BCDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * initRecycler runs first. No current date exists yet, so getItems returns null and the
     * adapter starts without items.
     */
    private void init(Context context) {
        View v = View.inflate(context, R.layout.timepicker_layout, this);
        initRecycler(v);
        findViews(v);
        initEvent();
    }

    private void findViews(View v) {

        mTvDate = (TextView) v.findViewById(R.id.head_tv_date);
        mCancel = v.findViewById(R.id.head_cancel);
        mImgShowNextDay = (ImageView) v.findViewById(R.id.img_back);
        mShowLastDayButton = (ImageView) v.findViewById(R.id.img_last_day);
        mSelectedPlaybackModeButton = v.findViewById(R.id.playback_list_mode_button);
        this.mDiv = v.findViewById(R.id.v_div);
    }

    private void initEvent() {
        mCancel.setOnClickListener(this);
        mTvDate.setOnClickListener(this);
        mShowLastDayButton.setOnClickListener(this);
        mImgShowNextDay.setOnClickListener(this);
        mSelectedPlaybackModeButton.setOnClickListener(this);
    }

    public void hideCancel() {
        mCancel.setVisibility(View.INVISIBLE);
    }

    private void initRecycler(View v) {
        mRecycler = (RecyclerView) v.findViewById(R.id.rcy_date_pick);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecycler.setLayoutManager(layoutManager);

        mRecyclerAdapter = new BCRecyclerAdapter(getItems());
        mRecycler.setAdapter(mRecyclerAdapter);


    }

    private List<Viewable> getItems() {
        if (mCurrentDate == null) return null;
        List<Viewable> items = new ArrayList<>();
        int date = mCurrentDate.get(Calendar.DATE);
        // There is one item per day. For a 28-day month that gives 28 items, where index 0 is day
        // 1, so a day's index is day - 1.
        for (int i = mMinDay; i <= mMaxDay; i++) {
            DateItem item = new DateItem(false, i == date, "" + i);
            item.setListener(new DateListener(i));
            items.add(item);
        }
        // With a highlight list, every day starts disabled and only highlighted days of the
        // current month are re-enabled. Matching uses the MONTH and YEAR fields.
        if (mhighlightDates != null) {
            for (int i = 0; i < items.size(); i++) {
                DateItem item = (DateItem) items.get(i);
                item.setDisable(true);
            }
            for (CalendarDay calendarDay : mhighlightDates) {
                if (calendarDay.getCalendar().get(Calendar.MONTH) != mCurrentDate.get(Calendar.MONTH)
                        || calendarDay.getCalendar().get(Calendar.YEAR) != mCurrentDate.get(Calendar.YEAR))
                    continue;
                int day = calendarDay.getDay();
                // Indexing by day - 1 relies on the list starting at day 1.
                if (items.get(day - 1) != null) {
                    DateItem dateItem = (DateItem) items.get(day - 1);
                    dateItem.setDisable(false);
                }
            }
        }
        return items;
    }

    private class DateListener implements OnClickListener {
        private int date;

        private DateListener(int date) {
            this.date = date;
        }

        @Override
        public void onClick(View view) {
            // This moves by the difference in days inside the same month. For example, if the
            // current day is 10 and day 3 is tapped, the date is moved by -7. The same Calendar
            // object is changed in place and then reapplied.
            mCurrentDate.add(Calendar.DATE, date - mCurrentDate.get(Calendar.DATE));
            setCurrentDate(mCurrentDate);
            if (mDelegate != null) mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
        }
    }


    /**
     * The context must be a FragmentActivity. The dialog receives the current date and the
     * highlight list, and its month changes are passed on to the delegate.
     */
    private void showDialog() {
        FragmentActivity activity = (FragmentActivity) getContext();

        mCalendarFragment = new PlaybackCalendarFragment();
        mCalendarFragment.setSelectedDate(mCurrentDate);
        mCalendarFragment.setHighlightDates(mhighlightDates);
        mCalendarFragment.setPlaybackCalendarDelegate(new PlaybackCalendarFragment.PlaybackCalendarDelegate() {
            @Override
            public void onMonthChanged(CalendarDay date) {
                if (mDelegate != null) mDelegate.onMonthChanged(date);
            }

            @Override
            public void onDateSelected(CalendarDay date, boolean selected) {
            }

            @Override
            public void confirmClick(CalendarDay date) {
                // The picked day becomes the current date and is reported before the dialog
                // closes.
                setCurrentDate(date.getCalendar());
                if (mDelegate != null) mDelegate.onDatePicked(date);
                mCalendarFragment.dismiss();
            }

            @Override
            public void cancelClick() {
                mCalendarFragment.dismiss();
                //if last data not current data,should updating calendar when cancel click
                boolean updateData = false;
                // Browsing months in the dialog may have replaced the highlight list. If it is
                // empty or its first entry's month or year differs from the current date, the
                // delegate is asked to reload the current month.
                if (mhighlightDates == null || mhighlightDates.isEmpty() ||
                        mhighlightDates.get(0).getCalendar().get(Calendar.MONTH) != mCurrentDate.get(Calendar.MONTH) ||
                        mhighlightDates.get(0).getCalendar().get(Calendar.YEAR) != mCurrentDate.get(Calendar.YEAR)) {
                    updateData = true;
                }
                if (updateData) {
                    mDelegate.onMonthChanged(CalendarDay.from(mCurrentDate));
                }
            }

        });
        // The fragment is kept across configuration changes of its activity.
        mCalendarFragment.setRetainInstance(true);
        mCalendarFragment.show(activity.getFragmentManager(), "dialog");
        if (mDelegate != null) mDelegate.onCalendarOpen();

    }


    public interface Delegate {
        void onDatePicked(CalendarDay bcDay);

        void onCalendarOpen();

        void onMonthChanged(CalendarDay calendarDay);

        void onCancelButtonClick();

        void onModeListButtonClick(boolean isListMode);
    }

    /**
     * A null date is ignored. The caller's Calendar object itself is stored, so later day taps
     * change that object.
     */
    public void setCurrentDate(Calendar currentDate) {
        if (null == currentDate) return;
        mCurrentDate = currentDate;
        mMaxDay = currentDate.getActualMaximum(Calendar.DATE);
        mMinDay = currentDate.getActualMinimum(Calendar.DATE);
        mRecyclerAdapter.loadData(getItems());
        // The strip position is day - 1, matching the item indexes.
        moveToPosition(mCurrentDate.get(Calendar.DATE) - 1);
        SimpleDateFormat sdf;
        // List mode shows month and day (MM-dd), and strip mode shows year and month (yyyy-MM).
        if (mIsMonthDayStyle)
            sdf = new SimpleDateFormat("MM-dd", Locale.US);
        else
            sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
        String time = sdf.format(currentDate.getTime());
        mTvDate.setText(time);

    }

    /**
     * First jumps so item n is laid out. After layout, the posted task shifts the strip by (mid -
     * n) item widths to put n in the middle. For example, if items 5 to 11 are visible, mid is 8,
     * and with n = 10 and a width of 100, the strip scrolls by +200 so item 10 ends up centred.
     * The width of the first child is used for every item.
     */
    private void moveToPosition(int n) {
        mRecycler.scrollToPosition(n);

        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                View view = mRecycler.getChildAt(0);
                // If the strip has no children yet, for example with no items, nothing is
                // scrolled.
                if (view != null) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    int mid = (first + last) / 2;
                    int itemWidth = view.getWidth();
                    int scrollWidth = (mid - n) * itemWidth;
                    mRecycler.smoothScrollBy(-scrollWidth, 0);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == mTvDate) {
            // In list mode the label does not open the calendar.
            if (mIsListMode) return;
            showDialog();

        } else if (view == mCancel) {
            if (mDelegate != null) mDelegate.onCancelButtonClick();
        } else if (view == mShowLastDayButton) {
            // This finds the latest highlighted day before the current one. If there is none, the
            // click does nothing.
            Calendar lastDay = getLastDayFromHighLightDates();
            if (null == lastDay) {
                return;
            }
            mCurrentDate = lastDay;
            setCurrentDate(mCurrentDate);
            mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
        } else if (view == mImgShowNextDay) {
            // In list mode this button steps to the next highlighted day. In strip mode the same
            // button shows a calendar image and opens the dialog.
            if (mIsListMode) {
                if (mDelegate != null) {
                    Calendar day = getNextDayFromHighLightDates();
                    if (null == day) {
                        return;
                    }

                    mCurrentDate = day;
                    setCurrentDate(mCurrentDate);
                    mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
                }
            } else {
                showDialog();
            }
        } else if (view == mSelectedPlaybackModeButton) {
            // The selection is toggled first, and that new state then drives both the mode switch
            // and the callback.
            mSelectedPlaybackModeButton.setSelected(!mSelectedPlaybackModeButton.isSelected());
            setPlaybackListMode(mSelectedPlaybackModeButton.isSelected());

            if (mDelegate != null) mDelegate.onModeListButtonClick(mSelectedPlaybackModeButton.isSelected());
        }

    }


    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Ignored while hidden. An existing dialog gets the new list too. The strip is rebuilt only
     * when visible, so in list mode it refreshes at the next setCurrentDate.
     */
    public void setEnabledDates(List<CalendarDay> highlightDates) {
        if (!onShow)
            return;
        if (mCalendarFragment != null)
            mCalendarFragment.setHighlightDates(highlightDates);
        this.mhighlightDates = highlightDates;
        if (mRecycler.getVisibility() == View.VISIBLE)
            mRecyclerAdapter.loadData(getItems());
    }

    /**
     * True when the list is null or empty.
     */
    public boolean isNoFile() {
        return mhighlightDates == null || mhighlightDates.isEmpty();
    }

    public void hideDate() {
        this.onShow = false;

        mRecycler.setVisibility(INVISIBLE);
        mTvDate.setVisibility(GONE);
        mImgShowNextDay.setVisibility(GONE);

        mShowLastDayButton.setVisibility(INVISIBLE);
        mSelectedPlaybackModeButton.setVisibility(INVISIBLE);
        mDiv.setVisibility(GONE);

    }

    /**
     * The previous-day button is shown only in list mode. The mode button keeps whatever
     * visibility hideDate gave it until setModeListButtonVisibility is called.
     */
    public void showDate() {
        this.onShow = true;

        mRecycler.setVisibility(mIsListMode ? GONE : VISIBLE);
        mTvDate.setVisibility(VISIBLE);
        mImgShowNextDay.setVisibility(VISIBLE);
        if (mIsListMode)
            mShowLastDayButton.setVisibility(VISIBLE);
        mDiv.setVisibility(VISIBLE);
    }

    /**
     * Ignored while hidden. setCurrentDate then rebuilds the label in the new format, or does
     * nothing if no date has been set yet.
     */
    public void setPlaybackListMode(boolean listMode) {
        if (!onShow)
            return;
        mIsListMode = listMode;
        if (listMode) {
            mIsMonthDayStyle = true;
            mRecycler.setVisibility(GONE);

            mShowLastDayButton.setVisibility(VISIBLE);
            mImgShowNextDay.setImageResource(R.drawable.playback_next_day_selector);
            mImgShowNextDay.setVisibility(VISIBLE);
        } else {
            mIsMonthDayStyle = false;
            mRecycler.setVisibility(VISIBLE);

            mShowLastDayButton.setVisibility(GONE);
            mImgShowNextDay.setImageResource(R.drawable.open_calendar_bg);
            mImgShowNextDay.setVisibility(VISIBLE);
        }
        setCurrentDate(mCurrentDate);
    }

    /**
     * Returns the first highlighted day strictly after the current day, or null if there is none.
     */
    public Calendar getNextDayFromHighLightDates() {
        CalendarDay current = CalendarDay.from(mCurrentDate);
        Calendar ret = null;
        if (mhighlightDates != null) {
            for (CalendarDay day : mhighlightDates) {
                if (!day.isAfter(current)) continue;
                ret = day.getCalendar();
                break;
            }
        }
        return ret;
    }

    /**
     * Scans from the end and returns the first highlighted day strictly before the current day. It
     * returns null when there is no such day or no list.
     */
    public Calendar getLastDayFromHighLightDates() {
        CalendarDay current = CalendarDay.from(mCurrentDate);
        Calendar ret = null;
        if (mhighlightDates != null) {
            for (int i = mhighlightDates.size() - 1; i >= 0; i--) {
                if (mhighlightDates.get(i).isBefore(current)) {
                    return mhighlightDates.get(i).getCalendar();
                }
            }

            return null;
        }
        return ret;
    }

    public void setModeListButtonVisibility(int visibility) {
        if (!onShow)
            return;
        mSelectedPlaybackModeButton.setVisibility(visibility);
    }

    /**
     * This changes only the button's look. No mode switch or callback follows.
     */
    public void setModeListButtonSelected(boolean selected) {
        mSelectedPlaybackModeButton.setSelected(selected);
    }
}

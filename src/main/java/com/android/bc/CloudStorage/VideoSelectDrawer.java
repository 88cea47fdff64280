/*
 * Provides a two-part cloud-video filter bar: one foldable list picks a device, and the other is a
 * cascading picker that narrows a time range from year to month to day to hour. All visible state
 * follows mDrawerMode, which changes only through setDrawerMode; that method switches the lists,
 * header lines, hour slider and load view, and tells the mode listener when the mode changes. The
 * year, month and day lists are rebuilt on demand from the mStartTime/mEndTime bounds and from
 * mDatesVideoNum, a map of day offsets to video counts passed to refreshYearDailyVideoNum.
 * saveInfo records the confirmed indices and mode, builds a clamped start/end Calendar pair for
 * the date-done listener and closes the drawer; openDrawer later restores that confirmed state.
 * Every list builder reads mStartTime and mEndTime, so the range given to setTimeRange decides
 * which day offsets map to which calendar days.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.component.TimeRangeSliderBar;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class VideoSelectDrawer extends LinearLayout {

    /**
     * Header rows; tapping them toggles the device list or the date picker.
     */
    private LinearLayout mDeviceSelectFold;
    private LinearLayout mDateSelectFold;
    private TextView mDeviceSelectTv;

    /**
     * Adapter indices confirmed by the last save; openDrawer reapplies them, and setModel resets
     * the year index to 0, the "all" entry.
     */
    private int mConfirmedYearIndex = -1;
    private int mConfirmMonthIndex = -1;
    private int mConfirmedDateIndex = -1;

    private View mCancelBtn;
    private TextView mSaveBtn;
    private LinearLayout mCancelOrConfirmLl;

    /**
     * Set by setHideMode. It hides two layout sections, keeps the hour slider hidden at hour
     * level, and keeps Save disabled from a month click until a day is picked.
     */
    private boolean mHideMode;
    private View mHide1;
    private View mHide2;

    private View mDrawerLayout;

    private TextView mDateSelectSelectTv;

    private View mDeviceDrawerLine;
    private View mTimeDrawerLine;

    private RecyclerView mSingleSelectList;


    /**
     * Current mode, changed only by setDrawerMode; getIsLoading, getIsClosed and
     * getIsSelectingTime all read it.
     */
    private DRAWER_MODE_E mDrawerMode = DRAWER_MODE_E.CLOSED;

    private ImageView mDeviceDrawerStateImg;
    private ImageView mDateDrawerStateImg;
    private LinearLayout mYearMonthDateLayout;
    private RecyclerView mYearSelectList;
    private RecyclerView mMonthSelectList;
    private RecyclerView mDateSelectList;
    private View mListBottomDivider;
    private LoadDataView mLoadDataView;
    private DateSpinnerAdapter mYearListAdapter;
    private DateSpinnerAdapter mMonthListAdapter;
    private DateSpinnerAdapter mDateListAdapter;

    private View mContentView;

    /**
     * Maps a day offset (whole days after mStartTime) to that day's video count; null until
     * refreshYearDailyVideoNum is called.
     */
    private Map<Integer, Integer> mDatesVideoNum;
    /**
     * Year and month whose days are loaded in the day list, used by updateDatesOfMonth to skip
     * reloading the same month.
     */
    private Calendar mShowDailyVideoNumMonth;
    /**
     * Two-digit pattern used for the slider label, e.g. 7 becomes "07".
     */
    DecimalFormat df = new DecimalFormat("00");

    private VideoDeviceAdapter mDeviceListAdapter;
    private List<DeviceInfo> mDeviceList = new ArrayList<>();

    /**
     * Last name passed to setSelectedDevice, so setModel can reselect the same device when the
     * list is replaced.
     */
    private String selectedDeviceName;
    private OnRetryListener mOnRetryListener;
    private OnDeviceSelectDoneListener mOnDeviceSelectDoneListener;
    private OnDrawerModeChangeListener mOnDrawerModeChangeListener;

    private OnDateSelectDoneListener mOnDateSelectDoneListener;

    private OnDateSelectedListener mOnDateSelectedListener;
    private OnMonthStateChangeListener mOnMonthStateChangeListener;
    private List<String> mFileTypeList = new ArrayList<>();
    /**
     * Range bounds for every list and every saved range; they hold the current time until
     * setTimeRange is called.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();
    private TimeRangeSliderBar mTimeSlider;
    private TextView mTimeRangeTv;
    private OnSelectTimeOpenListener mOnSelectTimeOpenListener;

    public VideoSelectDrawer(Context context) {
        super(context);
        init(context);
    }

    public VideoSelectDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSelectDrawer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    {
        // Runs after super() and before each constructor's init call, so the first openDrawer
        // without a prior save opens at year level.
        mDrawerModeOnLastClose = DRAWER_MODE_E.SELECT_YEAR_TYPE;
    }

    private DRAWER_MODE_E mDrawerModeOnLastClose;

    /**
     * Stores the new per-day counts and, while the loading mode is shown, reconciles the selection
     * with the new data. Each level stays only if its value is still in the rebuilt list, and a
     * kept day implies a kept month and year. Example: with year Y, month 3 and day 15 selected,
     * if day 15 has no videos but March has others, the month is kept, the day is cleared and the
     * mode becomes SELECT_DATE_TYPE; if all three survive, the mode saved at the last close comes
     * back.
     */
    public void refreshYearDailyVideoNum(Map<Integer, Integer> datesMap) {
        mDatesVideoNum = datesMap;
        if (getIsLoading()) {
            List<Integer> hasVideoDatesOfSelMonth = getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue());
            List<Integer> monthListOfSelYear = getMonthList(mYearListAdapter.getSelectedValue());
            boolean isDateStillSelected = mDateListAdapter.getSelectedValue() > 0 && hasVideoDatesOfSelMonth.contains(mDateListAdapter.getSelectedValue());
            boolean isMonthStillSelected = isDateStillSelected || (mMonthListAdapter.getSelectedValue() > 0 && monthListOfSelYear.contains(mMonthListAdapter.getSelectedValue()));
            // The year list always holds the "all" entry, so "all" as the selected year always
            // counts as still selected.
            boolean isYearStillSelected = isDateStillSelected || isMonthStillSelected || getYearList().contains(mYearListAdapter.getSelectedValue());
            if (!isYearStillSelected) {
                mYearListAdapter.setSelectedPosition(0);
                mMonthListAdapter.selectNone();
                mDateListAdapter.selectNone();
                setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
            } else {
                mYearListAdapter.setSelectedPosition(getYearList().indexOf(mYearListAdapter.getSelectedValue()));
                if (!isMonthStillSelected) {
                    mMonthListAdapter.selectNone();
                    mDateListAdapter.selectNone();
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                } else {
                    mMonthListAdapter.setSelectedPosition(monthListOfSelYear.indexOf(mMonthListAdapter.getSelectedValue()));
                    if (!isDateStillSelected) {
                        mDateListAdapter.selectNone();
                        setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);

                    } else {
                        mDateListAdapter.setSelectedPosition(hasVideoDatesOfSelMonth.indexOf(mDateListAdapter.getSelectedValue()));
                        setDrawerMode(mDrawerModeOnLastClose);
                    }
                }
            }
        }
        // Falls back to position 0, the "all" entry, when nothing is selected.
        int selectedIndex = mYearListAdapter.getSelectedIndex();
        if (selectedIndex < 0) {

            mYearListAdapter.setSelectedPosition(0);
        }

        // Rebuilds only the lists the current mode shows, after any mode change made above.
        // CLOSED, SELECT_DEVICE and the loading or failed modes rebuild nothing here.
        switch (mDrawerMode) {
            case SELECT_YEAR_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                break;
            case SELECT_MONTH_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                break;
            case SELECT_DATE_TYPE:
            case SELECT_HOUR_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                mDateListAdapter.setModel(getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue()));
                mDateListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * True once any count map has been supplied, even an empty one.
     */
    public boolean getIsHasVideoData() {
        return mDatesVideoNum != null;
    }

    public boolean getIsLoading() {
        return mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE;
    }

    public boolean getIsClosed() {
        return mDrawerMode == DRAWER_MODE_E.CLOSED;
    }

    /**
     * Keeps the caller's Calendar objects themselves; the list builders read them, and the range
     * builders clone them before returning.
     */
    public void setTimeRange(Calendar startTime, Calendar endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Forwards the cloud video entries to the hour slider.
     */
    public void setTimeSliderVideos(List<CloudVideoInfo> fileTimes) {
        if (mTimeSlider == null) {
            Log.e(getClass().getName(), "(setTimeSliderVideos) --- mTimeSlder is null");
            return;
        }
        mTimeSlider.setFiles(fileTimes);
    }

    /**
     * Delegates to the one-argument setter.
     */
    public void setOnDeviceSelectDoneListener(OnDeviceSelectDoneListener listener, boolean isHideMode) {
        setOnDeviceSelectDoneListener(listener);
    }

    public void setDeviceTextInMiddle() {
        mDeviceListAdapter.setGravity(Gravity.CENTER);
    }

    /**
     * Hides both sections at once; the flag also changes what the month click, day click and
     * SELECT_HOUR_TYPE do.
     */
    public void setHideMode() {
        mHideMode = true;
        if (mHide1 != null) {
            mHide1.setVisibility(GONE);
            mHide2.setVisibility(GONE);
        }
    }

    /**
     * Inflates the layout into this view and wires the views. Each RecyclerView gets its own
     * LinearLayoutManager because a layout manager can be attached to only one RecyclerView. The
     * single-select list gets the device adapter only when SELECT_DEVICE is shown.
     */
    private void init(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.cloud_video_select_layout, this, true);
        mHide1 = mContentView.findViewById(R.id.ll_to_hide);
        mHide2 = mContentView.findViewById(R.id.rl_to_hide);
        mDeviceSelectFold = mContentView.findViewById(R.id.device_select_ll);
        mDateSelectFold = mContentView.findViewById(R.id.date_select_ll);
        mDrawerLayout = mContentView.findViewById(R.id.drawer_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mSingleSelectList = mContentView.findViewById(R.id.single_selector);
        mSingleSelectList.setLayoutManager(linearLayoutManager);
        mYearSelectList = mContentView.findViewById(R.id.year_selector);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mYearSelectList.setLayoutManager(linearLayoutManager);
        mMonthSelectList = mContentView.findViewById(R.id.month_selector);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mMonthSelectList.setLayoutManager(linearLayoutManager);
        mDateSelectList = mContentView.findViewById(R.id.date_selector);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mDateSelectList.setLayoutManager(linearLayoutManager);
        mYearMonthDateLayout = mContentView.findViewById(R.id.year_month_date_select_layout);
        mLoadDataView = mContentView.findViewById(R.id.load_ll);
        mCancelBtn = mContentView.findViewById(R.id.cancel_btn);
        mSaveBtn = mContentView.findViewById(R.id.save_btn);
        mCancelOrConfirmLl = mContentView.findViewById(R.id.cancel_or_confirm_ll);

        mDeviceListAdapter = new VideoDeviceAdapter(getContext());
        mYearListAdapter = new DateSpinnerAdapter(getContext());
        mMonthListAdapter = new DateSpinnerAdapter(getContext());
        mDateListAdapter = new DateSpinnerAdapter(getContext());
        mYearSelectList.setAdapter(mYearListAdapter);
        mMonthSelectList.setAdapter(mMonthListAdapter);
        mDateSelectList.setAdapter(mDateListAdapter);
        mDeviceSelectTv = mContentView.findViewById(R.id.device_select_tv);

        mDateSelectSelectTv = mContentView.findViewById(R.id.date_select_tv);
        // Both header labels start as "view all" until a device or range is chosen.
        mDeviceSelectTv.setText(R.string.common_view_all_button);
        mDateSelectSelectTv.setText(R.string.common_view_all_button);

        mDeviceDrawerLine = mContentView.findViewById(R.id.device_drawer_line);
        mTimeDrawerLine = mContentView.findViewById(R.id.time_drawer_line);
        mDeviceDrawerStateImg = mContentView.findViewById(R.id.device_drawer_state);
        mDateDrawerStateImg = mContentView.findViewById(R.id.date_drawer_state);

        mTimeSlider = mContentView.findViewById(R.id.time_range_slider);
        // Slider starts at the full span, 0 to 100.
        mTimeSlider.setProgress(0, 100);
        mTimeSlider.setRollerStyle(1);
        mTimeRangeTv = mContentView.findViewById(R.id.time_range_tv);
        mListBottomDivider = mContentView.findViewById(R.id.list_bottom_divider);

        setListener();
    }

    /**
     * True for every mode except CLOSED and SELECT_DEVICE, including the loading and failed modes.
     */
    public boolean getIsSelectingTime() {
        return mDrawerMode != DRAWER_MODE_E.CLOSED && mDrawerMode != DRAWER_MODE_E.SELECT_DEVICE;
    }

    private void setListener() {
        mYearListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int data, boolean isSelChanged) {
                // Looks the value up by position in a freshly built year list, whose index 0 holds
                // Integer.MAX_VALUE as "all". Picking "all" clears month and day and resets the
                // header label at once, before any save. Any other year opens the month level with
                // a new month list and no month selected.
                if (getYearList().get(position) == Integer.MAX_VALUE) {
                    mMonthListAdapter.selectNone();
                    mDateListAdapter.selectNone();
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                    mDateSelectSelectTv.setText(R.string.common_view_all_button);
                } else {
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                    mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                    mMonthListAdapter.selectNone();
                }
            }
        });

        mMonthListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int data, boolean isSelChanged) {
                // Moves to the day level with no day selected; in hide mode Save is greyed until a
                // day is picked. The clicked position is checked against a freshly built month
                // list before loading that month's days.
                setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                mDateListAdapter.selectNone();
                if (mHideMode) {
                    mSaveBtn.setEnabled(false);
                    mSaveBtn.setTextColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
                }
                List<Integer> monthList = getMonthList(mYearListAdapter.getSelectedValue());
                if (monthList.size() > position) {
                    updateDatesOfMonth(mYearListAdapter.getSelectedValue(), monthList.get(position));
                }
            }
        });

        mDateListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int data, boolean isSelChanged) {
                // Acts only when the selection actually changed, so tapping the already selected
                // day does nothing. It then opens the hour level, resets the slider to the full
                // day with no files, and reports the 1-based month and day of month.
                if (isSelChanged) {
                    if (mHideMode) {
                        mSaveBtn.setEnabled(true);
                        mSaveBtn.setTextColor(Utility.getResColor(R.color.common_blue));
                    }
                    setDrawerMode(DRAWER_MODE_E.SELECT_HOUR_TYPE);
                    initTimeSliderData();
                    if (mOnDateSelectedListener != null) {
                        mOnDateSelectedListener.onDateSelectedListener(mYearListAdapter.getSelectedValue(),
                                mMonthListAdapter.getSelectedValue(), mDateListAdapter.getSelectedValue());
                    }
                }
            }
        });

        mDeviceSelectFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device header toggles between the device list and closed.
                if (mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE) {
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                } else {
                    setDrawerMode(DRAWER_MODE_E.SELECT_DEVICE);
                }
            }
        });
        mDateSelectFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDateSelectClick();
            }
        });

        mDeviceListAdapter.setOnItemClickListener(new VideoDeviceAdapter.OnItemClickListener() {

            @Override
            public void onItemClickListener(View v, int position, boolean isSelChanged) {
                // Nothing happens without a listener or with an out-of-range position. Otherwise
                // the label updates and the drawer closes before the listener hears of the pick.
                if (mOnDeviceSelectDoneListener != null) {
                    if (position >= 0 && position < mDeviceList.size()) {
                        mDeviceSelectTv.setText(mDeviceList.get(position).name);
                        setDrawerMode(DRAWER_MODE_E.CLOSED);
                        mOnDeviceSelectDoneListener.onDeviceSelectDone(position, isSelChanged);
                    }
                }
            }
        });
        mSaveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveInfo();
            }
        });
        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setDrawerMode(DRAWER_MODE_E.CLOSED);
            }
        });
        mTimeSlider.setOnSeekBarChangeListener(new TimeRangeSliderBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(TimeRangeSliderBar seekBar, int leftProgress, int rightProgress, int leftHour, int rightHour, boolean fromUser) {
                if (mTimeRangeTv == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- mTimeRangeTv is null");
                    return;
                }
                // Example: leftHour 8 and rightHour 17 give "<label>:08:00 - 17:00".
                mTimeRangeTv.setText(Utility.getResString(R.string.sidebar_cloud_video_page_time_selection) + ":"
                        + df.format(leftHour) + ":00 - " + df.format(rightHour) + ":00");

            }

            @Override
            public void onStartTrackingTouch(TimeRangeSliderBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(TimeRangeSliderBar seekBar) {

            }
        });
        mLoadDataView.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only forwards the retry; the mode stays as it is until the caller changes it.
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
        mDrawerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop closes the drawer only while loading, after a failure or
                // in the device list; in the year to hour modes only Cancel or Save closes it.
                if (mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE || mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE) {
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                }
            }
        });
    }

    /**
     * Closes the drawer if any time mode is open; otherwise restores the confirmed selection
     * through openDrawer and then notifies the open listener.
     */
    public void onDateSelectClick() {
        if (getIsSelectingTime()) {
            setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);
        } else {
            openDrawer();
            if (mOnSelectTimeOpenListener != null) {
                mOnSelectTimeOpenListener.onOpenTimeSelect();
            }
        }
    }

    private void initTimeSliderData() {
        // Clears the slider's files and sets the full span with the label "00:00 - 24:00";
        // setTimeSliderVideos supplies the files.
        mTimeSlider.setFiles(new ArrayList<>());
        mTimeSlider.setProgress(0, 100);
        mTimeRangeTv.setText("00:00 - 24:00");
    }

    public void setOnSelectTimeOpenListener(OnSelectTimeOpenListener onSelectTimeOpenListener) {
        mOnSelectTimeOpenListener = onSelectTimeOpenListener;
    }

    /**
     * Ignored while dates are loading or failed. It stores the mode and indices that openDrawer
     * restores, builds the range from the selected values, updates the header label, reports the
     * range and closes the drawer.
     */
    private void saveInfo() {
        if (mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE) {
            return;
        }
        mDrawerModeOnLastClose = mDrawerMode;
        mConfirmedYearIndex = mYearListAdapter.getSelectedIndex();
        mConfirmMonthIndex = mMonthListAdapter.getSelectedIndex();
        mConfirmedDateIndex = mDateListAdapter.getSelectedIndex();
        DecimalFormat df = new DecimalFormat("00");
        int yearValue = mYearListAdapter.getSelectedValue();
        int monthValue = mMonthListAdapter.getSelectedValue();
        int dateValue = mDateListAdapter.getSelectedValue();

        Calendar start = getStartTimeByValue(yearValue, monthValue, dateValue);
        Calendar end = getEndTimeByValue(yearValue, monthValue, dateValue);
        // At hour level the slider hours replace the times of day. Calendar is lenient by default,
        // so hour 24 becomes 00:00:00 of the next day. Example: 0 and 24 show the plain date as
        // MM/dd/yyyy, while 9 and 18 show "09:00-18:00".
        if (mDrawerMode == DRAWER_MODE_E.SELECT_HOUR_TYPE) {
            int startHour = mTimeSlider.getStartHour();
            int endHour = mTimeSlider.getEndHour();
            start.set(Calendar.HOUR_OF_DAY, startHour);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            end.set(Calendar.HOUR_OF_DAY, endHour);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            Log.d(getClass().getName(), "fortest (saveInfo) --- startHour = " + startHour + ";  endHour = " + endHour);
            if (startHour == 0 && endHour == 24) {
                mDateSelectSelectTv.setText(df.format(monthValue) + "/" + df.format(dateValue) + "/" + df.format(yearValue));
            } else {
                mDateSelectSelectTv.setText(df.format(startHour) + ":00-" + df.format(endHour) + ":00");
            }
        } else {

            // The label follows the deepest selected level: month and day give "03/15/yyyy", month
            // alone gives "03/yyyy", a year alone gives the year, and the "all" value
            // (Integer.MAX_VALUE) shows "view all".
            if (monthValue > 0) {

                if (dateValue > 0) {
                    mDateSelectSelectTv.setText(df.format(monthValue) + "/" + df.format(dateValue) + "/" + df.format(yearValue));
                } else {
                    mDateSelectSelectTv.setText(df.format(monthValue) + "/" + df.format(yearValue));
                }
            } else {

                if (yearValue == Integer.MAX_VALUE) {
                    mDateSelectSelectTv.setText(R.string.common_view_all_button);
                } else {
                    mDateSelectSelectTv.setText(df.format(yearValue));
                }
            }

        }
        // The listener gets the range before the drawer closes.
        if (mOnDateSelectDoneListener != null) {
            mOnDateSelectDoneListener.onDateSelectDone(start, end);
        }
        Log.d(getClass().getName(), "fortest (saveInfo) --- start : " + start.get(Calendar.YEAR) + "-" + start.get(Calendar.MONTH) + "-" + start.get(Calendar.DAY_OF_MONTH)
                + ";  end : " + end.get(Calendar.YEAR) + "-" + end.get(Calendar.MONTH) + "-" + end.get(Calendar.DAY_OF_MONTH));

        setDrawerMode(DRAWER_MODE_E.CLOSED);

    }

    /**
     * Loads the days that have videos into the day list. It skips the "all" value and months
     * outside 1 to 12, and it also skips a month that is already loaded, so picking the same month
     * twice keeps the current day selection.
     */
    private void updateDatesOfMonth(int selectedYear, int selectedMonth) {
        if (selectedYear == Integer.MAX_VALUE || selectedMonth == Integer.MAX_VALUE
                || selectedMonth <= 0 || selectedMonth > 12) {
            return;
        }
        if (mShowDailyVideoNumMonth != null && selectedYear == mShowDailyVideoNumMonth.get(Calendar.YEAR) && selectedMonth == (mShowDailyVideoNumMonth.get(Calendar.MONTH) + 1)) {
            return;
        }
        if (mShowDailyVideoNumMonth == null) {
            mShowDailyVideoNumMonth = Calendar.getInstance();
        }
        mShowDailyVideoNumMonth.set(Calendar.YEAR, selectedYear);
        // Calendar months are zero-based, so month 3 is stored as 2.
        mShowDailyVideoNumMonth.set(Calendar.MONTH, selectedMonth - 1);
        mDateListAdapter.selectNone();
        mDateListAdapter.setModel(getHasVideoDatesOfMonth(selectedYear, selectedMonth));
        mDateListAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the confirmed indices before switching modes, so the list rebuilds in setDrawerMode
     * read the restored values. Reopening at day level reloads that month's days; reopening at
     * hour level reports the chosen date again.
     */
    public void openDrawer() {
        mYearListAdapter.setSelectedPosition(mConfirmedYearIndex);
        mMonthListAdapter.setSelectedPosition(mConfirmMonthIndex);
        mDateListAdapter.setSelectedPosition(mConfirmedDateIndex);
        if (mDrawerModeOnLastClose != null) {
            switch (mDrawerModeOnLastClose) {
                case SELECT_YEAR_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                    break;
                case SELECT_MONTH_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                    break;
                case SELECT_DATE_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                    updateDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue());
                    break;
                case SELECT_HOUR_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_HOUR_TYPE);
                    if (mOnDateSelectedListener != null) {
                        mOnDateSelectedListener.onDateSelectedListener(mYearListAdapter.getSelectedValue(),
                                mMonthListAdapter.getSelectedValue(), mDateListAdapter.getSelectedValue());
                    }
                    break;
                default:
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                    break;
            }
        } else {
            setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
        }
    }

    /**
     * Returns 23:59:59 on the last day covered by the selection, capped at mEndTime. The "all"
     * year copies mEndTime. With no month it uses December 31; with a month but no day it uses the
     * month's last day. The day is set to 1 before the month is changed, so today's day number
     * can't overflow into the next month; for February in a leap year the result is the 29th.
     */
    private Calendar getEndTimeByValue(int yearValue, int monthValue, int dateValue) {
        int monIndex = monthValue - 1;
        Calendar end = Calendar.getInstance();
        if (mYearListAdapter.getSelectedValue() == Integer.MAX_VALUE) {
            if (mEndTime != null) {
                end = (Calendar) mEndTime.clone();
            }
        } else {
            end.set(Calendar.YEAR, yearValue);
            if (monIndex < 0) {
                end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR));
            } else {
                if (dateValue < 0) {
                    end.set(yearValue, monIndex, 1);
                    end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    end.set(yearValue, monIndex, dateValue);
                }
            }
        }
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        if (mEndTime != null && end.after(mEndTime)) {
            end = (Calendar) mEndTime.clone();
        }

        return end;
    }

    /**
     * Returns 00:00:00 on the first day covered by the selection, raised to mStartTime if earlier.
     * The "all" year copies mStartTime, no month gives January 1, and a month without a day gives
     * the 1st. Example: if the range starts mid-year, picking that year gives the range start
     * itself.
     */
    private Calendar getStartTimeByValue(int yearValue, int monthValue, int dateValue) {
        int monthIndex = monthValue - 1;
        Calendar start = Calendar.getInstance();
        if (yearValue == Integer.MAX_VALUE) {
            if (mStartTime != null) {
                start = (Calendar) mStartTime.clone();
            }
        } else {
            if (monthIndex < 0) {
                monthIndex = 0;
                start.set(yearValue, 0, 1, 0, 0, monthIndex);
            } else {
                if (dateValue < 0) {
                    start.set(yearValue, monthIndex, 1, 0, 0, 0);
                } else {
                    start.set(yearValue, monthIndex, dateValue, 0, 0, 0);
                }
            }
        }
        if (mStartTime != null && start.before(mStartTime)) {
            start = (Calendar) mStartTime.clone();
        }
        return start;
    }

    /**
     * Rebuilds all three lists for the given date, selects its year, month and day, and shows the
     * day level. Calendar.MONTH is zero-based, so 1 is added to match the list values 1 to 12.
     */
    public void setSelectedDate(Calendar date) {
        // Keeps the "all" entry at index 0, so positions here match the click handler's list.
        // indexOf returns -1 when the date's year or month has no video.
        List<Integer> yearList = getYearList();
        mYearListAdapter.setModel(yearList);
        mYearListAdapter.setSelectedPosition(yearList.indexOf(date.get(Calendar.YEAR)));
        List<Integer> monthList = getMonthList(date.get(Calendar.YEAR));
        mMonthListAdapter.setModel(monthList);
        mMonthListAdapter.setSelectedPosition(monthList.indexOf(date.get(Calendar.MONTH) + 1));
        List<Integer> dates = getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue());
        mDateListAdapter.setModel(dates);
        mDateListAdapter.setSelectedPosition(dates.indexOf(date.get(Calendar.DAY_OF_MONTH)));
        setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
    }

    /**
     * Shows one mode and records it. The time label is hidden first, and only SELECT_HOUR_TYPE
     * shows it again. The month, day and hour cases first call this method for their parent level
     * when the parent list's own visibility flag is not VISIBLE, so a direct jump also sets up the
     * outer lists. Each such nested call sets mDrawerMode and may notify the listener for the
     * intermediate mode.
     */
    public void setDrawerMode(DRAWER_MODE_E mode) {
        mTimeRangeTv.setVisibility(GONE);
        switch (mode) {
            case CLOSED:
                mDrawerLayout.setVisibility(GONE);
                mDeviceDrawerLine.setVisibility(GONE);
                mTimeDrawerLine.setVisibility(GONE);
                mTimeSlider.setVisibility(GONE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(false);
                break;
            case SELECT_DEVICE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(VISIBLE);
                // The device adapter is attached only when this mode opens.
                mSingleSelectList.setAdapter(mDeviceListAdapter);
                mYearMonthDateLayout.setVisibility(GONE);
                mDeviceDrawerLine.setVisibility(VISIBLE);
                mTimeDrawerLine.setVisibility(INVISIBLE);
                mDeviceDrawerStateImg.setSelected(true);
                mDateDrawerStateImg.setSelected(false);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;
            case SELECT_YEAR_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                // Year level rebuilds the year list every time it opens.
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;
            case GETTING_DATES_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mLoadDataView.setVisibility(VISIBLE);
                // Loading and failed modes hide all three lists and show only the load view, with
                // Cancel and Save hidden.
                mLoadDataView.setLoading(R.string.nothing);
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;
            case GET_DATES_FAILED_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mLoadDataView.setVisibility(VISIBLE);
                mLoadDataView.setLoadFailedState(R.string.common_operate_failed);
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;
            case SELECT_MONTH_TYPE:
                if (mYearSelectList.getVisibility() != VISIBLE) {
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                // Clears scrolling to the top only when no month is selected, so a kept selection
                // stays in view.
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                if (mMonthListAdapter.isSelectNone()) {
                    mMonthSelectList.scrollToPosition(0);
                }
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;
            case SELECT_DATE_TYPE:
                if (mMonthSelectList.getVisibility() != VISIBLE) {
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(VISIBLE);
                mDateListAdapter.setModel(getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue()));
                mDateListAdapter.notifyDataSetChanged();
                if (mDateListAdapter.isSelectNone()) {
                    mDateSelectList.scrollToPosition(0);
                }
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;
            case SELECT_HOUR_TYPE:
                if (mDateSelectList.getVisibility() != VISIBLE) {
                    setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(VISIBLE);
                // In hide mode the hour level shows the date lists without the slider or its
                // label.
                mTimeSlider.setVisibility(mHideMode ? GONE : VISIBLE);
                mTimeRangeTv.setVisibility(mHideMode ? GONE : VISIBLE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);

                break;
            default:
                break;
        }
        // Every mode except the loading and failed modes resets and hides the load view.
        if (mode != DRAWER_MODE_E.GET_DATES_FAILED_TYPE && mode != DRAWER_MODE_E.GETTING_DATES_TYPE) {
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(GONE);
        }
        mListBottomDivider.setVisibility(mode == DRAWER_MODE_E.SELECT_DEVICE ? GONE : VISIBLE);
        // The listener fires only when the mode actually changes; mDrawerMode is set first, so
        // getDrawerMode returns the new mode inside the callback.
        if (mode != mDrawerMode && mOnDrawerModeChangeListener != null) {
            mDrawerMode = mode;
            mOnDrawerModeChangeListener.onDrawerModeChange(mode);
        } else {
            mDrawerMode = mode;
        }
    }

    public DRAWER_MODE_E getDrawerMode() {
        return mDrawerMode;
    }

    /**
     * Replaces the device and file type lists. The device whose name matches the remembered one
     * (ignoring case; the last match wins) is selected, otherwise index 0. setSelectedDevice then
     * updates the label and adapter again; with an empty list the label is left unchanged. The
     * confirmed year becomes "all", while the month and day indices stay as they were.
     */
    public void setModel(List<DeviceInfo> deviceNameList, List<String> fileTypeList) {
        Log.d(getClass().getName(), "fortest (setModel) --- ");
        mDeviceList = deviceNameList;
        mFileTypeList = fileTypeList;
        int sel = 0;
        if (selectedDeviceName != null) {
            for (int i = 0; i < deviceNameList.size(); i++) {
                if (selectedDeviceName.equalsIgnoreCase(deviceNameList.get(i).name)) {
                    sel = i;
                }
            }
        }
        mDeviceListAdapter.setModel(deviceNameList, sel);
        if (deviceNameList.size() > 0) {
            setSelectedDevice(deviceNameList.get(sel).name);
        }
        mConfirmedYearIndex = 0;
    }


    /**
     * Builds the year list: index 0 is Integer.MAX_VALUE for "all", then the current year and the
     * previous year, each only if at least one of its months has a video day. The list therefore
     * has one to three entries. Example: videos only last year give [MAX_VALUE, lastYear].
     */
    private List<Integer> getYearList() {
        List<Integer> list = new ArrayList<>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        list.add(Integer.MAX_VALUE);
        List<Integer> thisYearList = getMonthList(thisYear);
        if (thisYearList.size() > 0) {
            list.add(thisYear);
        }
        List<Integer> lastYearList = getMonthList(thisYear - 1);
        if (lastYearList.size() > 0) {
            list.add(thisYear - 1);
        }
        return list;
    }

    /**
     * Returns 1-based months of the year that have at least one video day, or an empty list when
     * the year is outside the years of mStartTime and mEndTime. The year is clipped to the range,
     * and months run from the clipped start month to the clipped end month inclusive. Example: a
     * range starting in October of that year checks months 10, 11 and 12.
     */
    private List<Integer> getMonthList(int selectedYear) {
        List<Integer> result;
        if (selectedYear >= mStartTime.get(Calendar.YEAR) && selectedYear <= mEndTime.get(Calendar.YEAR)) {
            Calendar startOfYear = Calendar.getInstance();
            startOfYear.set(selectedYear, 0, 1, 0, 0, 0);
            if (startOfYear.before(mStartTime)) {
                startOfYear = (Calendar) mStartTime.clone();
            }
            Calendar endOfYear = Calendar.getInstance();
            endOfYear.set(Calendar.YEAR, selectedYear);
            endOfYear.set(Calendar.DAY_OF_YEAR, endOfYear.getActualMaximum(Calendar.DAY_OF_YEAR));
            endOfYear.set(Calendar.HOUR_OF_DAY, 23);
            endOfYear.set(Calendar.MINUTE, 59);
            endOfYear.set(Calendar.SECOND, 59);
            if (endOfYear.after(mEndTime)) {
                endOfYear = (Calendar) mEndTime.clone();
            }
            result = new ArrayList<>();
            // MONTH is zero-based, so the bounds start at +1 and stop below +2, which includes the
            // end month.
            for (int i = startOfYear.get(Calendar.MONTH) + 1; i < endOfYear.get(Calendar.MONTH) + 2; i++) {
                List<Integer> hasDataList = getHasVideoDatesOfMonth(selectedYear, i);
                if (hasDataList.size() > 0) {
                    result.add(i);
                }
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns the days of the month that have videos. The month window is clipped to the overall
     * range, its start is turned into a day offset from mStartTime, and each offset with a count
     * above zero is mapped back to a day of the month. Returns an empty list when the map is null
     * or empty.
     */
    private List<Integer> getHasVideoDatesOfMonth(int selectedYear, int selectedMonth) {
        Calendar min = Calendar.getInstance();

        min.set(selectedYear, 0, 1, 0, 0, 0);
        if (min.before(mStartTime)) {
            min = (Calendar) mStartTime.clone();
        }
        Calendar max = Calendar.getInstance();
        max.set(Calendar.DAY_OF_YEAR, max.getActualMaximum(Calendar.DAY_OF_YEAR));
        max.set(Calendar.HOUR_OF_DAY, 23);
        max.set(Calendar.MINUTE, 59);
        max.set(Calendar.SECOND, 59);
        if (max.after(mEndTime)) {
            max = (Calendar) mEndTime.clone();
        }
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.set(selectedYear, selectedMonth - 1, 1, 0, 0, 0);
        end.set(selectedYear, selectedMonth - 1, start.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
        if (start.before(min)) {
            start = (Calendar) min.clone();
        }
        if (end.after(max)) {
            end = (Calendar) max.clone();
        }
        // days between the overall start time and the first day of this month; used as index into mDatesVideoNum
        float startDateValue = (start.getTimeInMillis() - mStartTime.getTimeInMillis()) / (24 * 60 * 60 * 1000f);
        List<Integer> datesList = new ArrayList<>();
        if (mDatesVideoNum != null && mDatesVideoNum.size() > 0) {
            // Rounding turns fractional offsets, caused by time-of-day differences, into whole
            // days. Example: if mStartTime is the 20th of a 30-day month at midnight, the 1st of
            // the next month is offset 11, and a key 12 with count 3 gives day 1 + 12 - 11 = 2.
            int dateStartValue = Math.round(startDateValue);
            int dateEndValue = dateStartValue + (end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH));
            // The start was clipped to no earlier than mStartTime, so offsets are normally zero or
            // more; a negative first offset ends the loop at once.
            for (int i = dateStartValue; i < dateEndValue + 1 && i >= 0; i++) {
                if (mDatesVideoNum != null && mDatesVideoNum.containsKey(i) && mDatesVideoNum.get(i) > 0) {
                    Log.d(getClass().getName(), "fortest (getHasVideoDatesOfMonth) --- has video");
                    datesList.add(start.get(Calendar.DAY_OF_MONTH) + i - dateStartValue);
                }
            }
        }
        return datesList;
    }


    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    /**
     * The listener receives the start and end that saveInfo builds, capped at the setTimeRange
     * bounds.
     */
    public void setOnDateSelectDoneListener(OnDateSelectDoneListener onDataSelectDoneListener) {
        mOnDateSelectDoneListener = onDataSelectDoneListener;
    }

    /**
     * Called after the device label is updated and the drawer is closed.
     */
    public void setOnDeviceSelectDoneListener(OnDeviceSelectDoneListener onDeviceSelectDoneListener) {
        mOnDeviceSelectDoneListener = onDeviceSelectDoneListener;
    }

    /**
     * The label always shows the given name, even when it matches no device; a null or unmatched
     * name selects index 0. Only name is compared, ignoring case.
     */
    public void setSelectedDevice(String name) {
        selectedDeviceName = name;
        mDeviceSelectTv.setText(name);
        int sel = 0;
        if (name != null) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (name.equalsIgnoreCase(mDeviceList.get(i).name)) {
                    sel = i;
                }
            }
        }
        mDeviceListAdapter.setModel(mDeviceList, sel);

    }

    public void setOnDrawerModeChangeListener(OnDrawerModeChangeListener drawerModeChangeListener) {
        mOnDrawerModeChangeListener = drawerModeChangeListener;
    }

    /**
     * Fired on a changed day click and when the drawer reopens at hour level.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener mOnDateSelectedListener) {
        this.mOnDateSelectedListener = mOnDateSelectedListener;
    }

    public void setOnMonthChangeListener(OnMonthStateChangeListener onMonthChangeListener) {
        mOnMonthStateChangeListener = onMonthChangeListener;
    }

    interface OnMonthStateChangeListener {
        void onMonthStateChanged(Calendar calendar);
    }

    /**
     * The month is 1-based and the date is a day of the month.
     */
    public interface OnDateSelectedListener {
        void onDateSelectedListener(int year, int month, int date);
    }

    public interface OnDrawerModeChangeListener {
        void onDrawerModeChange(DRAWER_MODE_E drawerMode);
    }

    public interface OnDeviceSelectDoneListener {
        void onDeviceSelectDone(int position, boolean isSelChanged);
    }

    public interface OnDateSelectDoneListener {
        /**
         * The start and end Calendars built by saveInfo.
         */
        void onDateSelectDone(Calendar start, Calendar end);
    }

    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * A non-static inner class, so instances are created through a VideoSelectDrawer instance;
     * this view reads only name, for the label and for matching.
     */
    public class DeviceInfo {
        public String name;
        public boolean isPlanDevice;
        public String uid;

        public DeviceInfo(String name, boolean isPlanDevice, String uid) {
            this.name = name;
            this.isPlanDevice = isPlanDevice;
            this.uid = uid;
        }
    }

    public interface OnSelectTimeOpenListener {
        void onOpenTimeSelect();
    }

    /**
     * CLOSED and SELECT_DEVICE stand apart. The year, month, date and hour types form nested
     * levels, each also showing its parents' lists. The two dates types show the load view in
     * place of the lists.
     */
    public enum DRAWER_MODE_E {
        CLOSED,
        SELECT_DEVICE,
        SELECT_YEAR_TYPE,
        SELECT_MONTH_TYPE,
        SELECT_DATE_TYPE,
        SELECT_HOUR_TYPE,
        GETTING_DATES_TYPE,
        GET_DATES_FAILED_TYPE,
    }
}

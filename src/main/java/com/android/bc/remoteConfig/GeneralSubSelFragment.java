/*
 * One list-selection page serves several settings, chosen by the integer mode passed in its
 * arguments: video standard, timezone, time and date format, and the DST offset, month, week and
 * weekday fields. iniData reads the mode, fills mStringList with that mode's labels and calls
 * updateViewByMode, which sets the title and highlights the entry matching the current value. The
 * caller must hand over the data object first, through setOperateSysGeneral or setOperateDSTData,
 * because a tap in listItemClick writes the chosen position straight into that object and then
 * closes the page. Without a data object the list still opens at index 0, and taps change nothing.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import java.util.List;

public class GeneralSubSelFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate{

    private static final String TAG = "GeneralSubSelFragment";

    /**
     * Mode values are read from the KEY_POSITION_MODE argument; they drive the three switches in
     * iniData, updateViewByMode and listItemClick, which must all handle the same cases.
     */
    public static final int VIDEO_STANDARD_MODE = 10;
    public static final int TIMEZONE_MODE = 11;
    public static final int DATE_FORMAT_MODE = 12;
    public static final int TIME_FORMAT_MODE = 13;

    public static final int DST_OFFSET_MODE = 23;
    public static final int DST_START_MONTH_MODE = 24;
    public static final int DST_START_WEEK_MODE = 25;
    public static final int DST_END_MONTH_MODE = 26;
    public static final int DST_END_WEEK_MODE = 27;
    public static final int DST_START_WEEK_DAY_MODE = 28;
    public static final int DST_END_WEEK_DAY_MODE = 29;

    // Data
    private BCDSTData mOperateDSTData;
    /**
     * Set by the caller for the general modes; while it is null those modes select index 0 and
     * ignore taps.
     */
    private BCSYSGeneral mOperateSysGeneral;

    // To set the data structure.
    public void setOperateSysGeneral(BCSYSGeneral operateData) {
        this.mOperateSysGeneral = operateData;
    }

    public void setOperateDSTData(BCDSTData operateData) {
        this.mOperateDSTData = operateData;
    }

    /**
     * Registers this fragment as the page delegate so list taps reach listItemClick and the left
     * button reaches leftClick.
     */
    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        // A missing arguments bundle throws here and falls back to the video standard mode; a
        // bundle without the key yields 0, which no case matches, so only an error is logged.
        try {
            mPositionMode = getArguments().getInt("KEY_POSITION_MODE");
        }catch (Exception e) {
            mPositionMode = VIDEO_STANDARD_MODE;
            e.printStackTrace();
        }

        if (mStringList == null) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }

        // Cleared first so that running iniData again does not append a second copy of the labels.
        mStringList.clear();

        switch (mPositionMode) {
            case VIDEO_STANDARD_MODE: {
                String itemString;
                // Fixed count of two video standards, matching the two positions listItemClick
                // maps to PAL and NTSC.
                for (int i =0; i < 2; i++) {
                    itemString = BCSYSGeneral.getVideoStandardString(i);
                    mStringList.add(itemString);
                }
            }
            break;

            case TIMEZONE_MODE:
                String [] zoneStings = BCSYSGeneral.mTimezoneStrings;
                // The timezone list copies mTimezoneStrings in order, and listItemClick uses the
                // same positions to index mTimezones.
                for (int i = 0; i < zoneStings.length; i++) {
                    mStringList.add(zoneStings[i]);
                }
                break;

            case TIME_FORMAT_MODE:
                String timeString;
                for (int i = 0; i < 2; i++) {
                    timeString = BCSYSGeneral.getTimeFormatString(i);
                    mStringList.add(timeString);
                }
                break;
            case DATE_FORMAT_MODE: {
                String itemString;
                // Three date formats; listItemClick maps positions 0, 1 and 2 to MDY, YMD and DMY,
                // so the labels from getDateFormatString must come in that order.
                for (int i =0; i < 3; i++) {
                    itemString = BCSYSGeneral.getDateFormatString(i);
                    mStringList.add(itemString);
                }
            }
            break;

            case DST_OFFSET_MODE:
                String [] offsetStrings = BCDSTData.mOffsetStrings;
                for (int i = 0; i < offsetStrings.length; i++) {
                    mStringList.add(offsetStrings[i]);
                }
                break;

            case DST_START_MONTH_MODE:
            // Start and end share one label list; only the title, the selected index and the field
            // written on tap differ per mode.
            case DST_END_MONTH_MODE: {
                String [] monthStrings = BCDSTData.mMonthStrings;
                for (int i = 0; i < monthStrings.length; i++) {
                    mStringList.add(monthStrings[i]);
                }
            }
            break;

            case DST_START_WEEK_MODE:
            case DST_END_WEEK_MODE: {
                String [] weekStrings = BCDSTData.mWeekStrings;
                for (int i = 0; i < weekStrings.length; i++) {
                    mStringList.add(weekStrings[i]);
                }
            }
            break;

            case DST_START_WEEK_DAY_MODE:
            case DST_END_WEEK_DAY_MODE: {
                // Weekday labels come from a list rather than a fixed array, and their positions
                // equal the stored weekday values.
                List<String> weekDayList = BCDSTData.getWeekDayStrings();
                for (int i = 0; i < weekDayList.size(); i++) {
                    mStringList.add(weekDayList.get(i));
                }
            }
            break;

            default:
                Log.e(TAG, "(updateViewByMode) --- error mode");
                break;
        }
        updateViewByMode();
    }

    private void updateViewByMode() {
        // selIndex stays 0 when the relevant data object is null, so the first entry is
        // highlighted.
        int selIndex = 0;
        int titleResId = 0;
        switch (mPositionMode) {
            case VIDEO_STANDARD_MODE: {
                titleResId = R.string.nothing;
                if (mOperateSysGeneral != null) {
                    selIndex = mOperateSysGeneral.mVideStandard.getValue();
                }
            }
            break;

            case TIMEZONE_MODE:
                titleResId = R.string.date_and_time_settings_time_zone_page_title;
                if (mOperateSysGeneral != null) {
                    selIndex = BCSYSGeneral.getTimezoneIndex(mOperateSysGeneral.mTimezone);
                }
                break;

            case TIME_FORMAT_MODE:
                titleResId = R.string.date_and_time_settings_page_time_format;
                if (mOperateSysGeneral != null) {
                    selIndex = mOperateSysGeneral.mTimeFormat.getValue();
                }
                break;

            case DATE_FORMAT_MODE: {
                titleResId = R.string.date_and_time_settings_date_format_page_title;
                if (mOperateSysGeneral != null) {
                    selIndex = mOperateSysGeneral.mDateFormat.getValue();
                }
            }
            break;

            case DST_OFFSET_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_offset_page_title;
                if (mOperateDSTData != null) {
                    // DST offset, month and week are stored 1-based while list positions are
                    // 0-based: a start month of 10 highlights position 9, and listItemClick adds
                    // the 1 back.
                    selIndex = mOperateDSTData.mOffset-1;
                }
                break;

            case DST_START_MONTH_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_month_title;
                if (mOperateDSTData != null) {
                    selIndex = mOperateDSTData.mStartMonth-1;
                }
                break;

            case DST_END_MONTH_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_month_title;
                if (mOperateDSTData != null) {
                    selIndex = mOperateDSTData.mEndMonth-1;
                }
                break;

            case DST_START_WEEK_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_week_title;
                if (mOperateDSTData != null) {
                    selIndex = mOperateDSTData.mStartWeek-1;
                }
                break;

            case DST_END_WEEK_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_week_title;
                if (mOperateDSTData != null) {
                    selIndex = mOperateDSTData.mEndWeek-1;
                }
                break;

            case DST_START_WEEK_DAY_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_date_tip;
                if (mOperateDSTData != null) {
                    // Weekday values are stored 0-based and used as the position unchanged.
                    selIndex = mOperateDSTData.mStartWeekDay;
                }
                break;

            case DST_END_WEEK_DAY_MODE:
                titleResId = R.string.date_and_time_settings_dst_settings_page_date_tip;
                if (mOperateDSTData != null) {
                    selIndex = mOperateDSTData.mEndWeekDay;
                }
                break;
            default:
                Log.e(TAG, "(updateViewByMode) --- error mode");
                break;
        }
        // Title and selection are applied after iniData has filled the list, so refreshListData
        // receives the full label set.
        mPage.getNavigationBar().setTitle(titleResId);
        mPage.refreshListData(mStringList, selIndex);
    }

    /**
     * The left navigation button goes through the same back path as the system back key.
     */
    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View convertView, int position) {
        switch (mPositionMode) {
            case VIDEO_STANDARD_MODE:
                if (mOperateSysGeneral != null) {
                    // Defaults to PAL, so any position other than 1 stores PAL.
                    BCSYSGeneral.BC_TVSYSTEM_E vs = BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL;
                    if (position == 0) {
                        vs = BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL;
                    } else if (1 == position) {
                        vs = BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC;
                    }
                    mOperateSysGeneral.mVideStandard = vs;
                }
                break;

            case TIMEZONE_MODE:
                if (mOperateSysGeneral != null) {
                    // The tapped position indexes mTimezones directly, so it must line up with the
                    // mTimezoneStrings order used to build the list.
                    mOperateSysGeneral.mTimezone =  BCSYSGeneral.mTimezones[position];
                }
                break;

            case TIME_FORMAT_MODE:
                if (mOperateSysGeneral != null) {
                    BCSYSGeneral.BC_TIME_FMT_E tf = null;
                    // Position 0 stores 24-hour format and position 1 stores 12-hour format.
                    if (position == 0) {
                        tf = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_24;
                    } else if (1 == position) {
                        tf = BCSYSGeneral.BC_TIME_FMT_E.OSD_TIME_12;
                    }
                    mOperateSysGeneral.mTimeFormat = tf;
                }
                break;

            case DATE_FORMAT_MODE: {
                if (mOperateSysGeneral != null) {
                    BCSYSGeneral.BC_DATE_TYPE_E df = BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY;
                    if (position == 0) {
                        df = BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_MDY;
                    } else if (1 == position) {
                        df = BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_YMD;
                    } else if (2 == position) {
                        df = BCSYSGeneral.BC_DATE_TYPE_E.E_BC_OSD_DMY;
                    }
                    mOperateSysGeneral.mDateFormat = df;
                }
            }
            break;

            case DST_OFFSET_MODE:
                if (mOperateDSTData != null) {
                    // Adds 1 back to turn the 0-based position into the 1-based stored value:
                    // tapping the third offset stores 3.
                    mOperateDSTData.mOffset = (position+1);
                }
                break;

            case DST_START_MONTH_MODE:
                if (mOperateDSTData != null) {
                    mOperateDSTData.mStartMonth = (position+1);
                }
                break;

            case DST_END_MONTH_MODE:
                if (mOperateDSTData != null) {
                    mOperateDSTData.mEndMonth = (position+1);
                }
                break;

            case DST_START_WEEK_MODE:
                if (mOperateDSTData != null) {
                    mOperateDSTData.mStartWeek = (position+1);
                }
                break;

            case DST_END_WEEK_MODE:
                if (mOperateDSTData != null) {
                    mOperateDSTData.mEndWeek = (position+1);
                }
                break;

            case DST_START_WEEK_DAY_MODE:
                if (mOperateDSTData != null) {
                    // Weekday positions are stored unchanged, matching how updateViewByMode reads
                    // them.
                    mOperateDSTData.mStartWeekDay = position;
                }
                break;

            case DST_END_WEEK_DAY_MODE:
                if (mOperateDSTData != null) {
                    mOperateDSTData.mEndWeekDay = position;
                }
                break;
            default:
                Log.e(TAG, "error mPositionMode ... error mPositionMode ... error mPositionMode ...");
                break;
        }

        // After the highlight is updated, the page closes at once through leftClick, so one tap
        // both writes the choice into the shared object and returns to the previous screen.
        mPage.refreshSel(position);

        leftClick();
    }
}

/*
 * Holds a device's general system settings (video standard, clock fields, time zone, date and time
 * display formats, name, id and language) and supplies static helpers that turn the coded values
 * into localized labels. The time-zone helpers search two parallel tables, so a stored offset can
 * be shown as a label or picked by index. The date and time formats can be cached in shared
 * preferences with storeDataLocal and read back into an instance with getSpCacheData.
 * getSystemDateFormat and getLocalTimezone derive defaults from the phone's own locale and clock.
 */
package com.android.bc.sdkdata.remoteConfig.GeneralInfo;

import android.content.Context;
import android.text.format.DateFormat;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.BCCmpSerializableObject;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.TimeZone;

public class BCSYSGeneral extends BCCmpSerializableObject implements Cloneable {
    public static final String NTSC_STRING = "NTSC";
    public static final String PAL_STRING = "PAL";

    /**
     * Resolved once, when the class is first initialized, so GlobalApplication must already have
     * an instance by then; the label table below is built from it at that moment.
     */
    private static final Context mContext = GlobalApplication.getInstance().getBaseContext();

    /**
     * Offsets in seconds with the sign inverted, the same convention getLocalTimezone produces: a
     * raw offset of +8 hours gives 28800000 / -1000 = -28800. Each entry must stay at the same
     * index as its label in mTimezoneStrings, because both lookup helpers pair the arrays by
     * position.
     */
    public static final int[] mTimezones = {
            43200, 39600, 36000, 32400, 28800, 25200, 21600,
            18000, 16200, 14400, 12600, 10800, 7200, 3600, 0, -3600,
            -7200, -10800, -12600, -14400, -16200, -18000, -19800,
            -20700, -21600, -23400, -25200, -28800, -32400, -34200,
            -36000, -39600, -43200
    };

    // time zone display
    public static final String[] mTimezoneStrings = {
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_0),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_1),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_2),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_3),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_4),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_5),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_6),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_7),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_8),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_9),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_10),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_11),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_12),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_13),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_14),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_15),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_16),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_17),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_18),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_19),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_20),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_21),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_22),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_23),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_24),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_25),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_26),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_27),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_28),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_29),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_30),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_31),
            mContext.getString(R.string.date_and_time_settings_time_zone_page_item_32)
    };


    /**
     * Starts as PAL in the no-argument constructor; the full constructor stores whatever it is
     * given, including null.
     */
    public BC_TVSYSTEM_E mVideStandard;

    /**
     * Maps the device's integer video-standard code to a constant and a short label.
     * E_BC_TS_INVALID reuses the PAL string, so its getStandardString returns "PAL", and feeding
     * that back to enumForString yields E_BC_TS_PAL rather than INVALID.
     */
    public enum BC_TVSYSTEM_E {
        E_BC_TS_PAL(0, PAL_STRING),
        E_BC_TS_NTSC(1, NTSC_STRING),
        E_BC_TS_INVALID(2, PAL_STRING);

        private int mValue;
        private String mStandardString;

        BC_TVSYSTEM_E(int value, String string) {
            this.mValue = value;
            this.mStandardString = string;
        }

        public int getValue() {
            return mValue;
        }

        public String getStandardString() {
            return mStandardString;
        }

        /**
         * Any code other than 0, 1 or 2 falls back to PAL, so a bad integer is never reported as
         * INVALID here.
         */
        public static BC_TVSYSTEM_E enumForValue(int value) {
            BC_TVSYSTEM_E result = E_BC_TS_PAL;
            switch (value) {
                case 0:
                    result = E_BC_TS_PAL;
                    break;
                case 1:
                    result = E_BC_TS_NTSC;
                    break;
                case 2:
                    result = E_BC_TS_INVALID;
                    break;
                default:
                    result = E_BC_TS_PAL;
            }
            return result;
        }

        /**
         * Unlike enumForValue, an unrecognised string maps to INVALID; a null argument makes the
         * string switch throw NullPointerException.
         */
        public static BC_TVSYSTEM_E enumForString(String value) {
            BC_TVSYSTEM_E result = E_BC_TS_PAL;
            switch (value) {
                case PAL_STRING:
                    result = E_BC_TS_PAL;
                    break;
                case NTSC_STRING:
                    result = E_BC_TS_NTSC;
                    break;
                default:
                    result = E_BC_TS_INVALID;
            }
            return result;
        }
    }

    /**
     * These three values are the same strings that BC_DATE_TYPE_E carries for its constants.
     */
    public static final String YMD_FORMAT = "ymd";
    public static final String MDY_FORMAT = "mdy";
    public static final String DMY_FORMAT = "dmy";

    /**
     * Shared-preference keys used by storeDataLocal and getSpCacheData; changing them orphans
     * values already saved.
     */
    public static final String DATE_FORMAT_SP_KEY = "DATE_FORMAT_SP_KEY";
    public static final String TIME_FORMAT_SP_KEY = "TIME_FORMAT_SP_KEY";

    // date: Year, Month, Day
    public int mYear;
    /**
     * Month is 1-based (January is 1), unlike Calendar.MONTH.
     */
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMin;
    public int mSecond;

    /**
     * Uses the sign-inverted seconds convention of mTimezones.
     */
    public int mTimezone = 0;// relative to GMT time

    // device Name
    public String mDeviceName;

    public int mDeviceId;
    //Language
    public int mLanguage;

    public BC_DATE_TYPE_E mDateFormat;

    public BC_TIME_FMT_E mTimeFormat;

    /**
     * Fills the clock fields from the phone's current local time, picks PAL, month-day-year and
     * 24-hour formats, and leaves mDeviceId and mLanguage at 0.
     */
    public BCSYSGeneral() {
        // Set Date as the current date
        Calendar calendar = Calendar.getInstance();

        mVideStandard = BC_TVSYSTEM_E.E_BC_TS_PAL;
        // Index 1 of the table, which is 39600, not the phone's own zone.
        mTimezone = mTimezones[1];
        mDateFormat = BC_DATE_TYPE_E.E_BC_OSD_MDY;
        mTimeFormat = BC_TIME_FMT_E.OSD_TIME_24;
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to match the 1-based mMonth; March becomes
        // 3.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMin = calendar.get(Calendar.MINUTE);
        mSecond = calendar.get(Calendar.SECOND);
        mDeviceName = "";
    }

    /**
     * Copies each argument as-is with no range checking, so month, day and time-zone values must
     * already be in the device's encoding.
     */
    public BCSYSGeneral(BC_TVSYSTEM_E eTS, int iTimeZone, BC_DATE_TYPE_E eDateFormat,
                        BC_TIME_FMT_E eTimeFormat,
                        int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond,
                        int iDeviceId, int iLanguage, String sDeviceName) {
        mVideStandard = eTS;
        mTimezone = iTimeZone;
        mDateFormat = eDateFormat;
        mTimeFormat = eTimeFormat;
        mYear = iYear;
        mMonth = iMonth;
        mDay = iDay;
        mHour = iHour;
        mMin = iMin;
        mSecond = iSecond;
        mDeviceId = iDeviceId;
        mLanguage = iLanguage;
        mDeviceName = sDeviceName;
    }

    // Attention: This clone method does a SHALLOW copy of the
    // mDateFormat, mTimeFormat is a enum so no need to copy the value.
    @Override
    public Object clone() {
        BCSYSGeneral cloneObj = null;

        try {
            // The copy shares the String and enum references, which cannot be modified, so editing
            // primitive fields on the clone leaves the original unchanged.
            cloneObj = (BCSYSGeneral) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }

    /**
     * Scans mTimezones for an exact match and returns the label at the same index; 3600 matches
     * index 13. An offset not in the table, such as 1800, returns the first label.
     */
    public static String getTimezoneString(int timezone) {
        String stringZone = mTimezoneStrings[0];
        for (int i = 0, length = mTimezones.length; i < length; i++)
            if (timezone == mTimezones[i]) {
                stringZone = mTimezoneStrings[i];
                break;
            }
        return stringZone;
    }

    /**
     * Same scan as getTimezoneString but returns the position. A miss also gives 0, so a caller
     * cannot tell a missing offset from a match on the first entry.
     */
    public static int getTimezoneIndex(int timezone) {
        int location = 0;
        for (int i = 0, length = mTimezones.length; i < length; i++)
            if (timezone == mTimezones[i]) {
                location = i;
                break;
            }
        return location;
    }

    /**
     * Get the current GMT offset
     *
     * @return return the time zone offset
     */
    public static int getLocalTimezone() {

        /**
         * Get the time zone information.
         * Attention: The zone is negative of the GMT offset.
         */
        int timezone = Calendar.getInstance().getTimeZone().getRawOffset();
        // getRawOffset is in milliseconds and excludes daylight saving; dividing by -1000 gives
        // seconds with the sign flipped, for example +3600000 ms becomes -3600.
        return timezone / -1000;
    }

    /**
     * Get the local Time zone daylight saving time.
     *
     * @return Daylight saving time offset
     */
    public static int getLocalDSTOffset() {
        // The full offset at this instant minus the raw offset leaves only the daylight-saving
        // shift, in milliseconds rather than seconds: 3600000 during a one-hour DST period, 0
        // otherwise.
        return TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Uses the same codes as BC_TVSYSTEM_E; code 2 gets the literal "INVALID" instead of a
     * resource label, and any other unknown code shows the PAL label.
     */
    public static String getVideoStandardString(int videoStandard) {
        String standardType = null;
        switch (videoStandard) {
            case 0:
                standardType = Utility.getResString(R.string.video_standard_page_pal_label);
                break;
            case 1:
                standardType = Utility.getResString(R.string.video_standard_page_ntsc_label);
                break;
            case 2:
                standardType = "INVALID";
                break;
            default:
                standardType = Utility.getResString(R.string.video_standard_page_pal_label);
        }
        return standardType;
    }

    /**
     * Codes follow BC_DATE_TYPE_E: 0 month-day-year, 1 year-month-day, 2 day-month-year. Any other
     * code shows the month-day-year label.
     */
    public static String getDateFormatString(int dateFormatType) {
        String dateFormatString = null;
        String yearTitle = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_date_format_page_month_day_year);
        switch (dateFormatType) {
            case 0:
                dateFormatString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_date_format_page_month_day_year);
                break;
            case 1:
                dateFormatString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_date_format_page_year_month_day);
                break;
            case 2:
                dateFormatString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_date_format_page_day_month_year);
                break;
            default:
                dateFormatString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_date_format_page_month_day_year);
                break;
        }
        return dateFormatString;
    }

    /**
     * Codes follow BC_TIME_FMT_E; OSD_TIME_BUTT (2) has no label of its own and, like any unknown
     * code, shows the 24-hour label.
     */
    public static String getTimeFormatString(int timeFormatType) {
        String timeForamtString = null;
        String defaultTitle = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_page_time_format_24_hour);
        switch (timeFormatType) {
            case 0:
                timeForamtString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_page_time_format_24_hour);
                break;
            case 1:
                timeForamtString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_page_time_format_12_hour);
                break;
            default:
                timeForamtString = GlobalApplication.getInstance().getResources().getString(R.string.date_and_time_settings_page_time_format_24_hour);
                break;
        }
        return timeForamtString;
    }

    /**
     * Saves the integer codes of both formats under the keys above, and the time format only when
     * the device supports it. Both fields must be non-null, since getValue is called on them.
     */
    public void storeDataLocal(Context context, boolean isSupportTimeFormat) {
        if (isSupportTimeFormat) {
            Utility.setShareFileData(context, TIME_FORMAT_SP_KEY, mTimeFormat.getValue());
        }
        Utility.setShareFileData(context, DATE_FORMAT_SP_KEY, mDateFormat.getValue());
    }

    /**
     * Overwrites the formats on the given instance with any cached values and returns true if at
     * least one was found. A stored -1 is indistinguishable from the default, so it counts as
     * absent. The cast to Integer assumes the values were written as integers, as storeDataLocal
     * does.
     */
    public static boolean getSpCacheData(Context context, BCSYSGeneral data, boolean isSupportTimeFormat) {
        boolean isAnySuccess = false;
        if (isSupportTimeFormat) {
            Integer timeFormat = (Integer) Utility.getShareFileData(context, TIME_FORMAT_SP_KEY, -1);
            if (timeFormat != null && -1 != timeFormat) {
                // An unknown stored code maps to 24-hour through enumForValue.
                data.mTimeFormat = BC_TIME_FMT_E.enumForValue(timeFormat);
                isAnySuccess = true;
            }
        }
        Integer dateFormat = (Integer) Utility.getShareFileData(context, DATE_FORMAT_SP_KEY, -1);
        if (dateFormat != null && -1 != dateFormat) {
            data.mDateFormat = BC_DATE_TYPE_E.enumForValue(dateFormat);
            isAnySuccess = true;
        }
        return isAnySuccess;
    }

    /**
     * Integer codes for the clock display format; OSD_TIME_BUTT (2) is accepted by enumForValue
     * but has no label in getTimeFormatString.
     */
    public enum BC_TIME_FMT_E {
        OSD_TIME_24(0),
        OSD_TIME_12(1),
        OSD_TIME_BUTT(2);

        private int mValue;

        BC_TIME_FMT_E(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Codes outside 0 to 2 fall back to 24-hour.
         */
        public static BC_TIME_FMT_E enumForValue(int value) {
            BC_TIME_FMT_E result = OSD_TIME_24;
            switch (value) {
                case 0:
                    result = OSD_TIME_24;
                    break;
                case 1:
                    result = OSD_TIME_12;
                    break;
                case 2:
                    result = OSD_TIME_BUTT;
                    break;
                default:
                    result = OSD_TIME_24;
            }
            return result;
        }
    }

    /**
     * Each constant carries the order string that getSystemDateFormat compares against the phone's
     * date order.
     */
    public enum BC_DATE_TYPE_E {
        E_BC_OSD_MDY(0, "mdy"),
        E_BC_OSD_YMD(1, "ymd"),
        E_BC_OSD_DMY(2, "dmy");

        private int mValue;
        private String mDateFormatString;

        BC_DATE_TYPE_E(int value, String dateFormatString) {
            this.mValue = value;
            this.mDateFormatString = dateFormatString;
        }

        public int getValue() {
            return mValue;
        }

        public String getDateFormatString() {
            return mDateFormatString;
        }

        /**
         * Codes outside 0 to 2 fall back to month-day-year.
         */
        public static BC_DATE_TYPE_E enumForValue(int value) {
            BC_DATE_TYPE_E result = E_BC_OSD_MDY;
            switch (value) {
                case 0:
                    result = E_BC_OSD_MDY;
                    break;
                case 1:
                    result = E_BC_OSD_YMD;
                    break;
                case 2:
                    result = E_BC_OSD_DMY;
                    break;
                default:
                    result = E_BC_OSD_MDY;
            }
            return result;
        }
    }

    public static BC_DATE_TYPE_E getSystemDateFormat() {
        BC_DATE_TYPE_E dateFrm = BC_DATE_TYPE_E.E_BC_OSD_MDY;

        // Android returns the order as characters such as 'd', 'M' and 'y', so an order like "dMy"
        // needs equalsIgnoreCase to match "dmy" and yields E_BC_OSD_DMY.
        String dateFormatFromSystem = new String(DateFormat.getDateFormatOrder(GlobalApplication.getInstance().getApplicationContext()));
        if (dateFormatFromSystem.equalsIgnoreCase(BC_DATE_TYPE_E.E_BC_OSD_MDY.getDateFormatString())) {
            dateFrm = BC_DATE_TYPE_E.E_BC_OSD_MDY;
        } else if (dateFormatFromSystem.equalsIgnoreCase(BC_DATE_TYPE_E.E_BC_OSD_YMD.getDateFormatString())) {
            dateFrm = BC_DATE_TYPE_E.E_BC_OSD_YMD;
        } else if (dateFormatFromSystem.equalsIgnoreCase(BC_DATE_TYPE_E.E_BC_OSD_DMY.getDateFormatString())) {
            dateFrm = BC_DATE_TYPE_E.E_BC_OSD_DMY;
        } else {
            // by default, month-day-year
            dateFrm = BC_DATE_TYPE_E.E_BC_OSD_MDY;
        }
        return dateFrm;
    }
}

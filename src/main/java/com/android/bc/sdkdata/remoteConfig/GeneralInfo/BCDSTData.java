/*
 * Models a daylight saving time rule: an enable flag, an offset, and start and end points given as
 * month, week of month, weekday and time. Localized string tables built when the class loads turn
 * the rule into display text. makeDstDataAvailable clamps the fields into the ranges that
 * getStartTimeString and getEndTimeString index with, so it should run before those two.
 * storeDataLocal writes the rule to shared preferences as one underscore-joined string plus an
 * enable flag, and getSpCacheData parses that string back into a caller-supplied object, restoring
 * weekdays only when mVersion is 1.
 */
package com.android.bc.sdkdata.remoteConfig.GeneralInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.BCCmpSerializableObject;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BCDSTData extends BCCmpSerializableObject implements Cloneable {

    /**
     * Shared-preference keys used by storeDataLocal and getSpCacheData. The duration key holds the
     * underscore-joined numbers and the open key holds the enable flag.
     */
    public static final String DST_DURATION_SP_KEY = "DST_DURATION_SP_KEY";
    public static final String DST_OPEN_SP_KEY = "DST_OPEN_SP_KEY";

    /**
     * Read once during class initialization so the static string arrays below can be built. Those
     * labels are resolved in the locale active at that moment and do not follow later changes.
     */
    private static final Context mContext = GlobalApplication.getInstance().getBaseContext();

    /**
     * Filled lazily by getWeekDayStrings, not at class load. It is public and mutable, so anything
     * that adds an entry first stops that fill.
     */
    public static List<String> mDayOfWeekStrings = new ArrayList<String>();
    /**
     * Two offset labels followed by a trailing unknown entry.
     */
    public static final String[] mOffsetStrings =
            {mContext.getString(R.string.date_and_time_settings_dst_settings_offset_page_offset_one_hour),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_offset_page_offset_two_hour), "unknown"};

    /**
     * Fills the list only when it is empty, with Sunday at index 0 through Saturday at 6, matching
     * the 0 to 6 clamp on the weekday fields. Later calls return the same list.
     */
    public static List<String> getWeekDayStrings() {
        if (mDayOfWeekStrings.size() == 0) {
            // 0-6 sunday -- saturday
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_sunday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_monday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_tuesday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_wednesday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_thursday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_friday));
            mDayOfWeekStrings.add(Utility.getResString(R.string.common_week_saturday));
        }

        return mDayOfWeekStrings;
    }

    /**
     * Indexed by month minus one, so month 1 gives entry 0 and month 12 gives entry 11. The
     * unknown entry sits at index 12.
     */
    public static final String[] mMonthStrings =
            {mContext.getString(R.string.date_and_time_settings_dst_settings_page_1_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_2_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_3_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_4_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_5_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_6_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_7_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_8_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_9_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_10_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_11_month_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_12_month_tip), "unknown"};
    /**
     * Indexed by week minus one: week 1 gives the first-week label and week 5 gives the literal
     * "5th" entry. The last-week label is at index 5 and unknown at 6.
     */
    public static final String[] mWeekStrings =
            {mContext.getString(R.string.date_and_time_settings_dst_settings_page_1st_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_2nd_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_3rd_tip),
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_4th_tip), "5th",
                    mContext.getString(R.string.date_and_time_settings_dst_settings_page_last_tip), "unknown"};

    //版本号，1 表示支持按星期几配置
    public int mVersion;

    //dst数据信息是否启用
    public Boolean mEnable;

    //时差
    public int mOffset;

    //起始时间
    public int mStartMonth;
    public int mStartWeek;
    public int mStartWeekDay;
    public int mStartHour;
    public int mStartMinute;
    public int mStartSecond;

    //结束时间
    public int mEndMonth;
    public int mEndWeek;
    public int mEndWeekDay;
    public int mEndHour;
    public int mEndMinute;
    public int mEndSecond;

    /**
     * Default rule: disabled with zero offset, starting in month 1 and ending in month 2, both in
     * week 1 at 02:00:00. mVersion and mEndWeekDay keep the int default 0, so getSpCacheData skips
     * the weekday parts for this object.
     */
    public BCDSTData() {
        mEnable = false;
        mOffset = 0;
        mStartMonth = 1;
        mStartWeek = 1;
        mStartHour = 2;
        mStartMinute = 0;
        mStartSecond = 0;
        mEndMonth = 2;
        mEndWeek = 1;
        mEndHour = 2;
        mEndMinute = 0;
        mEndSecond = 0;

        mStartWeekDay = 0;
    }

    /**
     * Sets every field except mVersion and the two weekdays, which stay 0. A null enable value is
     * stored as given.
     */
    public BCDSTData(Boolean enable, int offset,
                     int startMonth, int startWeek, int startHour, int startMinute, int startSecond,
                     int endMonth, int endWeek, int endHour, int endMinute, int endSecond) {
        this.mEnable = enable;
        this.mOffset = offset;
        this.mStartMonth = startMonth;
        this.mStartWeek = startWeek;
        this.mStartHour = startHour;
        this.mStartMinute = startMinute;
        this.mStartSecond = startSecond;
        this.mEndMonth = endMonth;
        this.mEndWeek = endWeek;
        this.mEndHour = endHour;
        this.mEndMinute = endMinute;
        this.mEndSecond = endSecond;
    }

    //dst生效前对数据做检查
    public void makeDstDataAvailable() {
        mOffset = (mOffset < 1) ? 1 : mOffset;
        mOffset = (mOffset > 2) ? 2 : mOffset;

        mStartWeek = (mStartWeek > 5) ? 5 : mStartWeek;
        mStartWeek = (mStartWeek < 1) ? 1 : mStartWeek;
        mEndWeek = (mEndWeek > 5) ? 5 : mEndWeek;
        mEndWeek = (mEndWeek < 1) ? 1 : mEndWeek;

        mStartMonth = (mStartMonth > 12) ? 12 : mStartMonth;
        mStartMonth = (mStartMonth < 1) ? 1 : mStartMonth;
        mEndMonth = (mEndMonth > 12) ? 12 : mEndMonth;
        mEndMonth = (mEndMonth < 1) ? 1 : mEndMonth;

        mStartWeekDay = mStartWeekDay < 0 ? 0 : mStartWeekDay;
        mStartWeekDay = mStartWeekDay > 6 ? 6 : mStartWeekDay;
        mEndWeekDay = mEndWeekDay < 0 ? 0 : mEndWeekDay;
        mEndWeekDay = mEndWeekDay > 6 ? 6 : mEndWeekDay;
    }

    /**
     * Shallow copy through Object.clone. Every field is a primitive or a Boolean, so the copy
     * shares no mutable state. Returns null only if super.clone throws.
     */
    @Override
    public Object clone() {
        BCDSTData cloneObj = null;
        try {
            cloneObj = (BCDSTData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }

    /**
     * Writes thirteen numbers in a fixed order: offset, then start month, week, hour, minute and
     * second, the same five for the end, then start and end weekday. For example, offset 1, start
     * month 3 week 2 at 02:00:00, end month 11 week 1 at 02:00:00 and weekdays 0 and 0 give
     * 1_3_2_2_0_0_11_1_2_0_0_0_0. getSpCacheData reads by these positions, so reordering breaks
     * strings already cached. mVersion is not stored.
     */
    public void storeDataLocal(Context context) {
        String dstDurationStr = mOffset + "_" + mStartMonth + "_" + mStartWeek + "_" + mStartHour + "_" + mStartMinute + "_" + mStartSecond + "_"
                + mEndMonth + "_" + mEndWeek + "_" + mEndHour + "_" + mEndMinute + "_" + mEndSecond + "_"
                + mStartWeekDay + "_" + mEndWeekDay;
        Utility.setShareFileData(context, DST_DURATION_SP_KEY, dstDurationStr);
        Utility.setShareFileData(context, DST_OPEN_SP_KEY, mEnable);
        Log.d(getClass().getName(), "fortest (storeDataLocal) --- dstDurationStr = " + dstDurationStr);

    }

    /**
     * Overwrites fields of the passed object and returns that same object, not a new one. Weekdays
     * are read only when the passed object's mVersion is 1, so set mVersion before calling.
     */
    public static BCDSTData getSpCacheData(Context context, BCDSTData dstData) {
        String dstDurationStr = Utility.getShareFileData(context, DST_DURATION_SP_KEY, "");
        Boolean isEnable = (Boolean) Utility.getShareFileData(context, DST_OPEN_SP_KEY, false);

        try {
            Log.d("BCDSTData", "fortest (getSpCacheData) --- storeDataLocal = " + dstDurationStr);
            // Missing data comes back as an empty string, which skips parsing and leaves dstData
            // untouched, including mEnable.
            if (dstDurationStr != null && !TextUtils.isEmpty(dstDurationStr)) {
                String[] spCacheData = dstDurationStr.split("_");
                // The offset and the start and end times need at least eleven parts. A shorter
                // string leaves dstData unchanged.
                if (spCacheData.length >= 11) {
                    dstData.mOffset = Integer.parseInt(spCacheData[0]);

                    dstData.mStartMonth = Integer.parseInt(spCacheData[1]);
                    dstData.mStartWeek = Integer.parseInt(spCacheData[2]);
                    dstData.mStartHour = Integer.parseInt(spCacheData[3]);
                    dstData.mStartMinute = Integer.parseInt(spCacheData[4]);
                    dstData.mStartSecond = Integer.parseInt(spCacheData[5]);

                    dstData.mEndMonth = Integer.parseInt(spCacheData[6]);
                    dstData.mEndWeek = Integer.parseInt(spCacheData[7]);
                    dstData.mEndHour = Integer.parseInt(spCacheData[8]);
                    dstData.mEndMinute = Integer.parseInt(spCacheData[9]);
                    dstData.mEndSecond = Integer.parseInt(spCacheData[10]);

                    // Applied only after all eleven parses succeed. A non-numeric part throws into
                    // the catch below: fields parsed before it stay overwritten, while later
                    // fields and mEnable keep their prior values.
                    dstData.mEnable = isEnable;

                    if (dstData.isSupportWeekDayConfig()) {
                        // A string with eleven or twelve parts carries no weekday pair, so both
                        // weekdays keep their prior values.
                        if (spCacheData.length >= 13) {
                            dstData.mStartWeekDay = Integer.parseInt(spCacheData[11]);
                            dstData.mEndWeekDay = Integer.parseInt(spCacheData[12]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dstData;
    }

    /**
     * An out-of-range week, month or weekday throws an index exception; makeDstDataAvailable keeps
     * them in range. For example, end week 2, weekday 0, month 3 and 02:05:00 give the second-week
     * label, a space, Sunday, the month 3 label in parentheses, a space and 02:05:00.
     */
    public String getEndTimeString() {
        return mWeekStrings[mEndWeek - 1] + ' ' + getWeekDayStrings().get(mEndWeekDay)
                + "(" + mMonthStrings[mEndMonth - 1] + ") "
                + String.format("%02d:%02d:%02d", mEndHour, mEndMinute, mEndSecond);
    }

    /**
     * Same layout from the start fields. For example, week 1, weekday 6, month 10 and 01:30:00
     * give the first-week label, Saturday, the month 10 label in parentheses and 01:30:00.
     */
    public String getStartTimeString() {
        return mWeekStrings[mStartWeek - 1] + ' '
                + getWeekDayStrings().get(mStartWeekDay) + "("
                + mMonthStrings[mStartMonth - 1] + ") "
                + String.format("%02d:%02d:%02d", mStartHour, mStartMinute, mStartSecond);
    }

    /**
     * Any value other than 1, including the default 0, makes getSpCacheData skip the weekday
     * parts.
     */
    public boolean isSupportWeekDayConfig() {
        return mVersion == 1;
    }
}

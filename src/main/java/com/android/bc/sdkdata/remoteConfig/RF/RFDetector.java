/*
 * Holds one RF detector's alarm settings: enable and action flags, sensitivity mode and value, a
 * reduce-false-alarm flag, and a weekly schedule kept as a flat int array of 7 days by 24 hours.
 * Schedule slots are read and written by day and hour. getDayTimetableByDay turns them into on/off
 * values by comparing each slot with mInvalid. The sensitivity value also drives a localized
 * sensitivity label and a suggested distance range, using the same two thresholds. clone and
 * getCopyTimetable both hand out schedule arrays independent of this object's own.
 */
package com.android.bc.sdkdata.remoteConfig.RF;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.sdkdata.BCCmpSerializableObject;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RFDetector extends BCCmpSerializableObject implements Cloneable
{
    public static final int BC_RF_SENSITIVITY_LOW    = 0;
    public static final int BC_RF_SENSITIVITY_MIDDLE = 1;
    public static final int BC_RF_SENSITIVITY_HIGH   = 2;

    private int       mRfId; // RF detector's id
    private Boolean   mIsEnable          = Boolean.FALSE;
    private int[]     mTimeTable;
    private Boolean   mIsSendEmail       = Boolean.FALSE;
    private Boolean   mIsAudioWarning    = Boolean.FALSE;
    private Boolean   mIsSendPush        = Boolean.FALSE;
    private Boolean   mIsRecord          = Boolean.FALSE;
    private boolean   mIsCopyTo;
    private boolean mIsSupportSensitivity;
    /**
     * Expected to be one of the BC_RF_SENSITIVITY constants; not range-checked by the setter.
     */
    private int     mSensitivityMode;
    /**
     * The slot value that counts as "off" when the schedule is turned into booleans; defaults to
     * 1.
     */
    private int     mInvalid;
    /**
     * Numeric sensitivity; lower numbers map to the higher sensitivity label.
     */
    private int     mSensitivityValue;
    private boolean mIsReduceFalseAlarm;                       // Reduce False Alarm

    @Override
    public Object clone()
    {
        RFDetector rfDetector = null;
        try
        {
            rfDetector = (RFDetector) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        // super.clone shares the array reference, so the elements are copied to give the clone a
        // separate schedule; a null table stays null.
        if (this.mTimeTable != null)
        {
            int[] newTable = new int[mTimeTable.length];
            for (int i = 0; i < mTimeTable.length; i++)
            {
                newTable[i] = mTimeTable[i];
            }
            rfDetector.setTimeTable(newTable);
        }
        return rfDetector;
    }

    public RFDetector()
    {
        mIsEnable    = false;
        // 24 * 7 = 168 slots, one per hour of the week.
        mTimeTable   = new int[24 * 7];
        mIsSendEmail = false;
        mIsAudioWarning = false;
        mIsSendPush     = false;
        mIsRecord       = false;
        mIsCopyTo       = false;
        mIsSupportSensitivity = false;
        mSensitivityMode = 0;
        mInvalid         = 1;
        mSensitivityValue = 0;
        mIsReduceFalseAlarm = false;
    }

    public Boolean getIsEnable()
    {
        return mIsEnable;
    }

    public void setIsEnable(Boolean mIsEnable)
    {
        this.mIsEnable = mIsEnable;
    }

    public int[] getTimeTable()
    {
        // Returns the live array; use getCopyTimetable for a detached copy.
        return mTimeTable;
    }

    public Boolean getIsRecord()
    {
        return mIsRecord;
    }

    public void setIsRecord(Boolean mIsRecord)
    {
        this.mIsRecord = mIsRecord;
    }

    public int getInvalid()
    {
        return mInvalid;
    }

    public void setInvalid(int mInvalid)
    {
        this.mInvalid = mInvalid;
    }

    public int getRfId()
    {
        return mRfId;
    }

    public void setRfId(int mRfId)
    {
        this.mRfId = mRfId;
    }

    public void setTimeTableItem(int i, int j, int sel)
    {
        // Slot index is day * 24 + hour: day 6, hour 23 gives 167, the last slot. An hour of 24 or
        // more spills into the next day's slots; an index past 167 throws.
        mTimeTable[i * 24 + j] = sel;
    }

    public int getTimeTableItem(int i, int j)
    {
        return mTimeTable[i * 24 + j];
    }

    /**
     * Copy mTimeTable oldDay to newDay.
     *
     */
    public void copyTimeTable(int oldDay, int newDay)
    {
        for (int i = 0; i < 24; i++)
        {
            // Copies 24 slots; oldDay 0 to newDay 6 copies slots 0..23 into 144..167.
            mTimeTable[newDay * 24 + i] = mTimeTable[oldDay * 24 + i];
        }
    }

    public void setTimeTable(int[] mTimeTable)
    {
        this.mTimeTable = mTimeTable;
    }

    public int[] getCopyTimetable()
    {
        int[] newTable = null;
        // With no table this only logs an error and returns null, so callers must handle null.
        if (mTimeTable == null)
        {
            Log.e(getClass().getName(), "(getCopyTimetable) --- mTimeTable is null");
        }
        else
        {
            // Element-by-element copy, so the caller can change the result without touching this
            // detector.
            newTable = new int[mTimeTable.length];
            for (int i = 0; i < mTimeTable.length; i++)
                newTable[i] = mTimeTable[i];
        }
        return newTable;
    }

    public void setIsSendEmail(Boolean isEmail)
    {
        this.mIsSendEmail = isEmail;
    }

    public Boolean getIsSendEmail()
    {
        return mIsSendEmail;
    }

    public void setIsAudioWarning(Boolean istooltips)
    {
        this.mIsAudioWarning = istooltips;
    }

    public Boolean getIsAudioWarning()
    {
        return mIsAudioWarning;
    }

    public void setIsSendPush(Boolean ispushinfo)
    {
        this.mIsSendPush = ispushinfo;
    }

    public Boolean getIsSendPush()
    {
        return mIsSendPush;
    }

    public boolean isCopyTo()
    {
        return mIsCopyTo;
    }

    public void setIsCopyTo(boolean mIsCopyTo)
    {
        this.mIsCopyTo = mIsCopyTo;
    }

    public boolean isSupportSensitivity()
    {
        return mIsSupportSensitivity;
    }

    public void setIsSupportSensitivity(boolean mIsSupportSensitivity)
    {
        this.mIsSupportSensitivity = mIsSupportSensitivity;
    }

    public int getSensitivityMode()
    {
        return mSensitivityMode;
    }

    public void setSensitivityMode(int mSensitivityMode)
    {
        this.mSensitivityMode = mSensitivityMode;
    }

    public int getSensitivityValue()
    {
        return mSensitivityValue;
    }

    public void setSensitivityValue(int sensitivityValue)
    {
        this.mSensitivityValue = sensitivityValue;
    }

    public boolean isReduceFalseAlarm()
    {
        return mIsReduceFalseAlarm;
    }

    public void setIsReduceFalseAlarm(boolean mIsReduceFalseAlarm)
    {
        this.mIsReduceFalseAlarm = mIsReduceFalseAlarm;
    }

    public String getSensitivityLevel()
    {
        // Below 20 gives the high label, above 50 the low label, and 20 to 50 inclusive the mid
        // label: 10 is high, 20 and 50 are mid, 51 is low.
        return mSensitivityValue < 20 ? Utility.getResString(R.string.alarm_settings_page_sensitivity_high)
                                      : mSensitivityValue > 50 ? Utility.getResString(R.string.alarm_settings_page_sensitivity_low)
                                                               : Utility.getResString(R.string.alarm_settings_page_sensitivity_mid);
    }

    public String getSuggestDistance()
    {
        // Same thresholds as getSensitivityLevel: 10 gives "6-10", 35 gives "4-6", 60 gives "0-4".
        return mSensitivityValue < 20 ? "6-10" : mSensitivityValue > 50 ? "0-4" : "4-6";
    }

    /**
     * Get timetable of one day
     * @param day day index, 0 to 6
     * @return An array list of enable Boolean
     */
    public List<Boolean> getDayTimetableByDay(int day)
    {
        List<Boolean> timetable = new ArrayList<Boolean>();
        // A day outside 0 to 6 yields an empty list rather than an exception.
        if ((day >= 0) && (day < 7))
        {
            for (int i = 0; i < 24; i++)
            {
                // A slot counts as enabled unless it equals mInvalid; with mInvalid at 1, slot
                // values 0 and 2 read true and 1 reads false.
                Boolean isValid = mTimeTable[day * 24 + i] == mInvalid ? false : true;
                timetable.add(isValid);
            }
        }
        return timetable;
    }
}

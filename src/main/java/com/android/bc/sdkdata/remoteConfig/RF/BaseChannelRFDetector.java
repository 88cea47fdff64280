/*
 * Holds one RF detector's alarm settings: an enable flag, action flags (email, audio warning,
 * push, record), sensitivity support and mode, and a weekly schedule. The schedule is a flat int
 * array of 7 days by 24 hours, read and written through day and hour indexes. clone copies that
 * array so edits to a copy leave the original's schedule untouched.
 */
package com.android.bc.sdkdata.remoteConfig.RF;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class BaseChannelRFDetector extends BCCmpSerializableObject implements Cloneable
{
    private int             mRfId;              // RF detector's id
    /**
     * Boolean wrappers rather than primitives, so setters accept null and the getters then return
     * null.
     */
    private Boolean         mIsEnable       =   false;
    private int[]           mTimeTable;
    private Boolean         mIsSendEmail    =   false;
    private Boolean         mIsAudioWarning =   false;
    private Boolean         mIsSendPush     =   false;
    private Boolean         mIsRecord       =   false;
    private boolean         mIsCopyTo;
    private boolean         mIsSupportSensitivity;
    public static final int BC_RF_SENSITIVITY_LOW = 0;
    public static final int BC_RF_SENSITIVITY_MIDDLE = 1;
    public static final int BC_RF_SENSITIVITY_HIGH = 2;
    /**
     * Expected to be one of the BC_RF_SENSITIVITY constants; the setter does not check the range.
     */
    private int mSensitivityMode;
    private int     mInvalid;

    @Override
    public Object clone()
    {
        BaseChannelRFDetector baseChannelRFDetector = null;
        try
        {
            baseChannelRFDetector = (BaseChannelRFDetector) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        // super.clone copies only the array reference, so the elements are copied into a new array
        // to give each object its own schedule; a null table stays null in the clone.
        if (mTimeTable != null) {
            int[] newTable = new int[mTimeTable.length];
            for (int i = 0; i < mTimeTable.length; i++)
                newTable[i] = mTimeTable[i];
            baseChannelRFDetector.setTimeTable(newTable);
        }
        return baseChannelRFDetector;
    }
    public BaseChannelRFDetector() {
        mIsEnable = false;
        // 24 * 7 = 168 slots, one per hour of the week.
        mTimeTable = new int[24 * 7];
        mIsSendEmail = false;
        mIsAudioWarning = false;
        mIsSendPush = false;
        mIsRecord = false;
        mIsCopyTo = false;
        mIsSupportSensitivity = false;
        mSensitivityMode = 0;
        // mInvalid starts at 1; it is kept here but no method in this class reads it.
        mInvalid = 1;
    }
    public Boolean getIsEnable() {
        return mIsEnable;
    }
    public void setIsEnable(Boolean mIsEnable) {
        this.mIsEnable = mIsEnable;
    }
    public int[] getTimeTable() {
        // Returns the live array, so writes through it change this detector.
        return mTimeTable;
    }
    public Boolean getIsRecord() {
        return mIsRecord;
    }
    public void setIsRecord(Boolean mIsRecord) {
        this.mIsRecord = mIsRecord;
    }
    public int getInvalid() {
        return mInvalid;
    }
    public void setInvalid(int mInvalid) {
        this.mInvalid = mInvalid;
    }

    public int getRfId() {
        return mRfId;
    }

    public void setRfId(int mRfId) {
        this.mRfId = mRfId;
    }

    /**
     *
     * @param i: week index
     * @param j: hour index
     * @param sel: value to store
     */
    public void setTimeTableItem(int i, int j, int sel)
    {
        // Slot index is day * 24 + hour: day 2, hour 5 gives 53. No range check: an hour of 24 or
        // more spills into a later day (day 0, hour 25 is slot 25, day 1 hour 1), and an index
        // past 167 throws ArrayIndexOutOfBoundsException.
        mTimeTable[i * 24 + j] = sel;
    }

    /**
     *
     * @param i: week index
     * @param j: hour index
     * @return the stored value
     */
    public int getTimeTableItem(int i, int j)
    {
        return mTimeTable[i * 24 + j];
    }

    public void copyTimeTable(int oldDay, int newDay)
    {
        // Copies all 24 hourly slots; oldDay 1 to newDay 3 copies slots 24..47 into 72..95, and
        // equal days leave the table unchanged.
        for (int i = 0; i < 24; i++) {
            mTimeTable[newDay * 24 + i] = mTimeTable[oldDay * 24 + i];
        }
    }

    public void setTimeTable(int[] mTimeTable) {
        // Stores the caller's array; an array of another length changes which day and hour indexes
        // are in range.
        this.mTimeTable = mTimeTable;
    }
    public void setIsSendEmail(Boolean isEmail) {
        this.mIsSendEmail = isEmail;
    }
    public Boolean getIsSendEmail() {
        return mIsSendEmail;
    }
    public void setIsAudioWarning(Boolean istooltips) {
        this.mIsAudioWarning = istooltips;
    }
    public Boolean getIsAudioWarning() {
        return mIsAudioWarning;
    }
    public void setIsSendPush(Boolean ispushinfo) {
        this.mIsSendPush = ispushinfo;
    }
    public Boolean getIsSendPush() {
        return mIsSendPush;
    }
    public boolean isCopyTo() {
        return mIsCopyTo;
    }
    public void setIsCopyTo(boolean mIsCopyTo) {
        this.mIsCopyTo = mIsCopyTo;
    }
    public boolean isSupportSensitivity() {
        return mIsSupportSensitivity;
    }
    public void setIsSupportSensitivity(boolean mIsSupportSensitivity) {
        this.mIsSupportSensitivity = mIsSupportSensitivity;
    }
    public int getSensitivityMode() {
        return mSensitivityMode;
    }
    public void setSensitivityMode(int mSensitivityMode) {
        this.mSensitivityMode = mSensitivityMode;
    }
}

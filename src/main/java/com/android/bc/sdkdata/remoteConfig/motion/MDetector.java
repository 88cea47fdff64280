/*
 * Holds a motion-detection configuration: the enable and notification flags, a weekly hour table
 * of 7*24 ints, 32 per-channel record flags, a 64x96 motion-scope grid, sensitivity schedules and
 * an alarm output. clone builds a deep copy by replacing each shared array, list and object
 * reference with a copy, so a clone can be edited without touching the original. The time-table
 * helpers address slot day * 24 + hour. getDayTimetableByDay reads an hour as on when its slot
 * differs from mInvalid. The channel helpers treat a stored value of 1 as "recording triggered".
 */
package com.android.bc.sdkdata.remoteConfig.motion;

import android.util.Log;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class MDetector extends BCCmpSerializableObject implements Cloneable {

    private static final String TAG="MDetector";

    public static final String MD_ENABLE="MD_ENABLE";
    public static final String MD_IS_SEND_EMAIL="MD_IS_SEND_EMAIL";
    public static final String MD_AUDIO_WARNING="MD_AUDIO_WARNING";
    public static final String MD_SEND_PUSH="MD_SEND_PUSH";

    public static final String MD_RECORD_CHANNELS="MD_RECORD_CHANNELS";
    public static final String MD_SENSITIVITY_TIME_TABLE="MD_SENSITIVITY_TIME_TABLE";

    public static final String MD_SENSITIVITY_START_HOURS="MD_SENSITIVITY_START_HOURS";
    public static final String MD_SENSITIVITY_START_MIN="MD_SENSITIVITY_START_MIN";
    public static final String MD_SENSITIVITY_END_MIN="MD_SENSITIVITY_END_MIN";
    public static final String MD_SENSITIVITY_END_HOURS="MD_SENSITIVITY_END_HOURS";
    public static final String MD_SENSITIVITY_SENSITIVITIES="MD_SENSITIVITY_SENSITIVITIES";

    /**
     * A flat mask with its own width and height, kept apart from mBeMotionScope; it stays null and
     * 0 until the setters are called.
     */
    private int scopeHeight;
    private boolean[] scopeMask;
    private int scopeWidth;
    private Boolean mIsEnable=false;
    private ArrayList<Sensitivity> mSensitivities;
    /**
     * One entry per channel, 32 by default; a value of 1 means motion on that channel triggers
     * recording.
     */
    private byte[] mRecordChannels;
    /**
     * Holds 168 slots, one per hour of the week, at index day * 24 + hour.
     */
    private int[] mTimeTable;
    private int mDefaultValue;
    private Boolean mIsSendEmail=false;
    private Boolean mIsAudioWarning=false;
    private Boolean mIsSendPush=false;
    private boolean mIsCopyTo;
    private int mWidth;
    private int mHeight;
    /**
     * 64 rows of 96 cells by default.
     */
    private boolean[][] mBeMotionScope;
    private Sensitivity[] mBcSensitivityInfo;
    private BcAlarmOut mBcAlarmOut;
    private char[] mByRelRecordChannel;
    /**
     * The value that marks an hour as off in mTimeTable when getDayTimetableByDay reads it; it
     * defaults to 0.
     */
    private int mInvalid;
    private int mUsePIR;

    /**
     * mBcSensitivityInfo starts with four null slots and mSensitivities starts empty; clone keeps
     * null slots as null.
     */
    public MDetector(){
        this.mIsEnable=false;
        this.mSensitivities = new ArrayList<Sensitivity>();
        this.mTimeTable = new int[7*24];
        this.mIsSendEmail=false;
        this.mIsAudioWarning = false;
        this.mIsSendPush=false;
        this.mRecordChannels = new byte[32];
        this.mIsCopyTo=false;
        this.mWidth = 0;
        this.mHeight = 0;
        this.mBeMotionScope = new boolean[64][96];
        this.mBcSensitivityInfo = new Sensitivity[4];
        this.mBcAlarmOut = new BcAlarmOut();
        this.mByRelRecordChannel = new char[32];
        this.mInvalid = 0;
        this.mUsePIR = 0;
    }

    /**
     * After super.clone, the copy shares every array and object with this one; each block below
     * swaps one shared reference for a new copy. Null arrays are skipped, so they stay null in the
     * copy.
     */
    @Override
    public Object clone(){
        MDetector tmpMDetector = null;
        try{
            tmpMDetector = (MDetector) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }

        // Each element is cloned one at a time, so the copy's list holds its own Sensitivity
        // objects. Unlike the arrays below, the list is not null-checked and must be non-null.
        ArrayList<Sensitivity> tmpSensitivities = new ArrayList<>();
        for (int i=0;i<this.getSensitivities().size();i++){
            Sensitivity orgTmpSensitivity = this.getSensitivities().get(i);
            Sensitivity cloneSensitivity = new Sensitivity();
            cloneSensitivity = (Sensitivity) orgTmpSensitivity.clone();
            tmpSensitivities.add(cloneSensitivity);
        }
        tmpMDetector.setSensitivities(tmpSensitivities);

        if (mTimeTable != null) {
            int[] cloneTimeTable = new int[mTimeTable.length];
            for (int i = 0; i < mTimeTable.length; i++) {
                cloneTimeTable[i] = mTimeTable[i];
            }

            tmpMDetector.setTimeTable(cloneTimeTable);
        }

        if (mRecordChannels != null) {
            byte[] cRecordChannelies = new byte[this.mRecordChannels.length];
            for (int i = 0; i < this.mRecordChannels.length; i++) {
                cRecordChannelies[i] = this.mRecordChannels[i];
            }

            tmpMDetector.setRecordChannels(cRecordChannelies);
        }

        if (mByRelRecordChannel != null) {
            char[] corgByRelRecordChannel = new char[this.mByRelRecordChannel.length];
            for (int i = 0; i < this.mByRelRecordChannel.length; i++) {
                corgByRelRecordChannel[i] = this.mByRelRecordChannel[i];
            }

            tmpMDetector.setByRelRecordChannel(corgByRelRecordChannel);
        }

        // Rows are cloned one by one, because cloning only the outer array would leave the rows
        // shared; null rows stay null.
        if (mBeMotionScope != null) {
            boolean[][] cBeMotionScope = new boolean[this.mBeMotionScope.length][];
            for (int i = 0; i < this.mBeMotionScope.length; i++) {
                cBeMotionScope[i] = this.mBeMotionScope[i] == null ? null : this.mBeMotionScope[i].clone();
            }

            tmpMDetector.setBeMotionScope(cBeMotionScope);
        }

        if (this.getBcAlarmOut() != null) {
            tmpMDetector.setBcAlarmOut((BcAlarmOut)(this.getBcAlarmOut().clone()));
        }

        // Null slots, such as the four left by the constructor, stay null in the copy.
        if (this.getBcSensitivityInfo() != null) {
            Sensitivity[] cBcSensitivityInfo = new Sensitivity[this.getBcSensitivityInfo().length];
            for (int i = 0; i < this.getBcSensitivityInfo().length; i++) {
                Sensitivity bcSensitivity = this.getBcSensitivityInfo()[i];
                if (bcSensitivity != null) {
                    Sensitivity tmpSensitivity = (Sensitivity) bcSensitivity.clone();
                    cBcSensitivityInfo[i] = tmpSensitivity;
                }
            }

            tmpMDetector.setBcSensitivityInfo(cBcSensitivityInfo);
        }

        return tmpMDetector;
    }

    public void setIsEnable(Boolean isEnable) {
        this.mIsEnable = isEnable;
    }

    public void setDefaultValue(int defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return this.mDefaultValue;
    }

    public Boolean getIsEnable() {
        return mIsEnable;
    }


    public ArrayList<Sensitivity> getSensitivities() {
        return mSensitivities;
    }

    public void setSensitivities(ArrayList<Sensitivity> sensitivities) {
        this.mSensitivities = sensitivities;
    }

    public void setRecordChannels(byte[] channelies) {
        this.mRecordChannels = channelies;
    }

    public byte[] getRecordChannels() {
        return mRecordChannels;
    }

    /**
     * Returns the live array, so writes through it change this detector; getCopyTimetable gives a
     * detached copy.
     */
    public int[] getTimeTable() {
        return mTimeTable;
    }

    /**
     * Logs and returns null when there is no table; otherwise it returns a new array with the same
     * length and values.
     */
    public int[] getCopyTimetable() {
        if (mTimeTable == null) {
            Log.e(getClass().getName(), "(getCopyTimetable) --- mTimeTable is null");
            return null;
        }

        int[] tmp = new int[mTimeTable.length];
        for (int i = 0; i < mTimeTable.length; i++) {
            tmp[i] = mTimeTable[i];
        }

        return tmp;
    }

    /**
     * Writes slot day * 24 + hour, so hour 1 with day 3 is slot 73. There is no range check; an
     * index of 168 or more throws.
     */
    public void setTimeTableItem(int hour, int day, int value) {
        mTimeTable[day * 24 + hour] = value;
    }

    /**
     * Copies the 24 hourly slots of day src onto day des. For example, src 0 and des 6 copies
     * slots 0-23 into 144-167. Neither day is range-checked.
     */
    public void copyTimeTable(int src, int des) {
        for (int i = 0; i < 24; i++) {
            this.mTimeTable[des * 24 + i] = this.mTimeTable[src * 24 + i];
        }
    }

    /**
     * Uses the same day * 24 + hour indexing as setTimeTableItem, with no range check.
     */
    public int getTimeTableItem(int hour, int day) {
        return mTimeTable[day * 24 + hour];
    }

    public void setTimeTable(int[] timeTable) {
        this.mTimeTable = timeTable;
    }
    public void setIsSendEmail(Boolean isSendEmail) { this.mIsSendEmail=isSendEmail;}
    public Boolean getIsSendEmail() { return this.mIsSendEmail;}
    public void setIsAudioWarning(Boolean isAudioWarning) { this.mIsAudioWarning = isAudioWarning;}
    public Boolean getIsAudioWarning() { return this.mIsAudioWarning;}
    public void setIsSendPush(Boolean isSendPush) { this.mIsSendPush=isSendPush;}
    public Boolean getIsSendPush() {return this.mIsSendPush; }
    public boolean isCopyTo() {
        return mIsCopyTo;
    }

    public void setIsCopyTo(boolean isCopyTo) {
        this.mIsCopyTo = isCopyTo;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public boolean[][] getBeMotionScope() {
        return mBeMotionScope;
    }

    public void setBeMotionScope(boolean[][] beMotionScope) {
        this.mBeMotionScope = beMotionScope;
    }

    public Sensitivity[] getBcSensitivityInfo() {
        return mBcSensitivityInfo;
    }

    public void setBcSensitivityInfo(Sensitivity[] bcSensitivityInfo) {
        this.mBcSensitivityInfo = bcSensitivityInfo;
    }

    public BcAlarmOut getBcAlarmOut() {
        return mBcAlarmOut;
    }

    public void setBcAlarmOut(BcAlarmOut bcAlarmOut) {
        this.mBcAlarmOut = bcAlarmOut;
    }

    public char[] getByRelRecordChannel() {
        return mByRelRecordChannel;
    }

    public void setByRelRecordChannel(char[] byRelRecordChannel) {
        this.mByRelRecordChannel = byRelRecordChannel;
    }

    public int getInvalid() {
        return mInvalid;
    }

    public void setInvalid(int invalid) {
        this.mInvalid = invalid;
    }

    public int getUsePIR() {
        return mUsePIR;
    }

    public void setUsePIR(int usePIR) {
        this.mUsePIR = usePIR;
    }

    public void setScopeMask(boolean[] scopeMask) {
        this.scopeMask = scopeMask;
    }
    public void setscopeWidth(int scopeWidth){
        this.scopeWidth = scopeWidth ;
    }
    public void setscopeHeight(int scopeHeight){
        this.scopeHeight = scopeHeight;
    }
    public boolean[] getScopeMask() {
        return scopeMask;
    }

    public int getScopeWidth() {
        return scopeWidth;
    }

    public int getScopeHeight() {
        return scopeHeight;
    }

    /**
     * For day 0 to 6, it returns 24 Booleans, where index i is true when slot day * 24 + i differs
     * from mInvalid. With mInvalid 0 and slot 77 holding 2, day 3 gives true at index 5. Any other
     * day gives an empty list.
     */
    public List<Boolean> getDayTimetableByDay(int day)
    {
        List<Boolean> dayTimetable = new ArrayList<>();

        if (day >=0 && day <7) {
            for (int i =0 ; i< 24; i++) {
                Boolean isEnable = (mTimeTable[day * 24 + i] == mInvalid) ? false : true ;
                dayTimetable.add(isEnable);
            }
        } else {
            return dayTimetable;
        }

        return dayTimetable;
    }

    /**
     * Stores 1 only for an index inside the array; a null array or an out-of-range channel is
     * ignored silently.
     */
    public void setChannelTriggerRec(int ch) {
        if (mRecordChannels != null && ch >=0 && ch < mRecordChannels.length) {
            mRecordChannels[ch] = 1;
        }
    }

    /**
     * Only an exact 1 counts as triggered, so any other value, or an out-of-range channel, reads
     * as false.
     */
    public boolean isChannelTriggerRecord(int ch) {

        boolean isEnable = false;

        if (mRecordChannels != null && ch >=0 && ch < mRecordChannels.length) {

            isEnable = (mRecordChannels[ch] == 1) ? true : false;
            return isEnable;

        } else {
            return isEnable;
        }
    }

    private boolean isNewVersion;

    public void setIsNewVersion(boolean isNewVersion) {
        this.isNewVersion = isNewVersion;
    }

    public boolean getIsNewVersion() {
        return this.isNewVersion;
    }
}

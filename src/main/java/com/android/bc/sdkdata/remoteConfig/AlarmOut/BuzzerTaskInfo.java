/*
 * Holds an enable flag, a 168-slot weekly schedule whose slots are BC_ALARM_IN_TYPE bitmasks at
 * day * 24 + hour, and a mask of supported alarm-in types. Slot and whole-day edits change the
 * array in place, and the getters turn one type's bit into a list of 24 or 168 Booleans. The
 * isSupport methods test only the supported-types mask, while the have...Enable methods scan the
 * schedule. The array is shared by reference through getTimeTable and setTimeTable.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class BuzzerTaskInfo extends BCCmpSerializableObject implements Cloneable{

    private Boolean mIsEnable = false;
    // One entry per hour of the week, each a mask of BC_ALARM_IN_TYPE values
    private int mTimeTable[] = new int[168];
    /**
     * Tested only by the isSupport methods; the schedule slots do not update it.
     */
    private int mSupportAlarmInTypes;

    public BuzzerTaskInfo() {
        mIsEnable = false;
        mTimeTable = new int[168];
    }

    @Override
    public Object clone() {
        BuzzerTaskInfo o = null;
        try {
            o = (BuzzerTaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (this.mTimeTable != null) {
            int timeTable[] = new int[this.mTimeTable.length];
            for (int i = 0; i < this.mTimeTable.length; i++) {
                timeTable[i] = this.mTimeTable[i];
            }
            o.setTimeTable(timeTable);
        }
        return o;
    }

    public Boolean getIsEnable() {
        return mIsEnable;
    }

    public void setIsEnable(Boolean mIsEnable) {
        this.mIsEnable = mIsEnable;
    }


    public int[] getTimeTable() {
        return mTimeTable;
    }

    public void setTimeTableItem(int days,int hours,int sel){
        // Hour 0-23 and day 0-6 give slots 0-167; day 6 hour 23 is slot 167, the last.
        mTimeTable[hours + days * 24] = sel;
    }

    public int getTimeTableItem(int days,int hours){
        return  mTimeTable[hours + days * 24];
    }

    /**
     * Copies all bits of targetDay's 24 hours over those of sourceDay.
     */
    public void copyTimeTable(int targetDay, int sourceDay){
        for(int i = 0;i<24; i++){
            this.mTimeTable[i + sourceDay * 24] = this.mTimeTable[i + targetDay * 24];
        }
    }

    public void setTimeTable(int[] mTimeTable) {
        // Keeps the caller's array without copying it, so later edits through either reference
        // show in both.
        this.mTimeTable = mTimeTable;
    }

    /**
     * An out-of-range day returns an empty list rather than throwing.
     */
    public List<Boolean> getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE bcAlarmInType, int dayOfWeekIndex) {
        List<Boolean> dayTimetable = new ArrayList<>();
        if (dayOfWeekIndex < 0 || dayOfWeekIndex >= 7) {
            return dayTimetable;
        }

        for (int i=0;i<24;i++) {
            Boolean isEnable = false;
            if ((mTimeTable[i + dayOfWeekIndex * 24] & bcAlarmInType.getValue()) != 0) {
                isEnable = true;
            }
            dayTimetable.add(isEnable);
        }

        return dayTimetable;
    }

    public List<Boolean> getTimetableByAlarmInType(BC_ALARM_IN_TYPE bcAlarmInType) {
        List<Boolean> dayTimetable = new ArrayList<>();

        for (int i=0;i<7 * 24;i++) {
            Boolean isEnable = false;
            if ((mTimeTable[i] & bcAlarmInType.getValue()) != 0) {
                isEnable = true;
            }
            dayTimetable.add(isEnable);
        }

        return dayTimetable;
    }

    /**
     * Per-day form of the timing check: 24 entries for days 0-6, an empty list otherwise.
     */
    public List<Boolean> getDayTimetableOfTimingMode(int dayOfWeekIndex) {
        List<Boolean> dayTimetable = new ArrayList<>();
        if (dayOfWeekIndex < 0 || dayOfWeekIndex >= 7) {
            return dayTimetable;
        }

        for (int i=0;i<24;i++) {
            dayTimetable.add((mTimeTable[i + dayOfWeekIndex * 24] & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0);
        }

        return dayTimetable;
    }

    /**
     * Tests only BC_ALARM_IN_TIMING (0x10000) in each of the 168 slots.
     */
    public List<Boolean> getTimetableOfTimingMode() {
        List<Boolean> dayTimetable = new ArrayList<>();

        for (int i=0;i<7 * 24;i++) {
            dayTimetable.add((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0);
        }

        return dayTimetable;
    }

    public int getAlarmInTypes() {
        return mSupportAlarmInTypes;
    }

    public void setAlarmInTypes(int AlarmInTypes) {
        this.mSupportAlarmInTypes = AlarmInTypes;
    }

    /**
     * This test and the three after it read only the supported-types mask.
     */
    public boolean isSupportMdAlarm() {
        // Alarm in type implants Motion detective or not
        return (mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0;
    }

    public boolean isSupportPeopleAlarm() {
        // Alarm in type implants People detective or not
        return (mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0;
    }

    public boolean isSupportVehicleAlarm() {
        // Alarm in type implants Vehicle detective or not
        return (mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0;
    }

    public boolean isSupportTimingAlarm() {
        // Alarm in type implants Timing alarm or not
        return (mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0;
    }

    /**
     * Returns true as soon as any of the 168 slots has the people bit.
     */
    public boolean havePeopleAlarmEnable() {
        for (int i=0;i<24 * 7;i++) {
            if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean haveVehicleAlarmEnable() {
        for (int i=0;i<24 * 7;i++) {
            if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean haveMDAlarmEnable() {
        for (int i=0;i<24 * 7;i++) {
            if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0) {
                return true;
            }
        }
        return false;
    }

}

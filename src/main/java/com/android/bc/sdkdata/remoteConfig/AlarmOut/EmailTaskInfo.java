/*
 * Keeps an enable flag, a version number, a mask of supported alarm-in types and a weekly schedule
 * of 168 hourly slots at day * 24 + hour, each slot a bitmask of BC_ALARM_IN_TYPE values. Slots
 * are edited one at a time or a day at a time, and the getters turn one type's bit into Boolean
 * lists of 24 or 168 entries. There are three day-copy methods: one replaces every bit of a day,
 * one copies only the timing bit, and one copies only the motion, people and vehicle bits. The
 * isSupport checks read only the supported-types mask, not the schedule.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class EmailTaskInfo extends BCCmpSerializableObject implements Cloneable{

    private Boolean mIsEnable = false;
    // One entry per hour of the week, each a mask of BC_ALARM_IN_TYPE values
    private int mTimeTable[] = new int[168];
    /**
     * Kept for callers to read and write; no method here uses it.
     */
    private int mXmlVer = 0;
    private int mSupportAlarmInTypes;

    public EmailTaskInfo() {
        mIsEnable = false;
        mTimeTable = new int[168];
        mXmlVer = 0;
    }

    @Override
    public Object clone() {
        EmailTaskInfo o = null;
        try {
            o = (EmailTaskInfo) super.clone();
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
        // Returns the live array, so writes to it change this object's schedule directly.
        return mTimeTable;
    }

    public int getXmlVer() {
        return mXmlVer;
    }

    public void setXmlVer(int mXmlVer) {
        this.mXmlVer = mXmlVer;
    }

    public void setTimeTableItem(int days,int hours,int sel){
        // Slot index is hours + days * 24; day 1, hour 0 is slot 24.
        mTimeTable[hours + days * 24] = sel;
    }

    public int getTimeTableItem(int days,int hours){
        return  mTimeTable[hours + days * 24];
    }

    /**
     * Replaces all bits of sourceDay's 24 slots with the values read from targetDay.
     */
    public void copyAllTimeTable(int targetDay, int sourceDay){
        for(int i = 0;i<24; i++){
            this.mTimeTable[i + sourceDay * 24] = this.mTimeTable[i + targetDay * 24];
        }
    }

    public void setTimeTable(int[] mTimeTable) {
        // No copy or length check; anything shorter than 168 entries makes the slot loops throw.
        this.mTimeTable = mTimeTable;
    }

    /**
     * 24 Booleans for a day in 0-6, each true when that hour's slot has the given type's bit; any
     * other day yields an empty list.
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

    /**
     * Walks all 168 slots in order, so entry i is day i / 24, hour i % 24.
     */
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
     * Day 7 or -1 gives an empty list; day 0 reads slots 0-23 for the timing bit 0x10000.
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
     * This test and the three after it look only at the supported-types mask.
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
     * Stops at the first slot with the people bit; the vehicle and motion scans below follow the
     * same pattern.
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


    /**
     * For each hour, sets or clears only the timing bit in targetDay to match sourceDay; a target
     * of 0x00001 with the source's timing bit on becomes 0x10001.
     */
    public void copyTimingTable(int sourceDay, int targetDay){
        for(int i = 0;i<24; i++){
            // Timing recording
            if ((this.mTimeTable[i + sourceDay * 24] & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0) {
                this.mTimeTable[i + targetDay * 24] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
            } else {
                this.mTimeTable[i + targetDay * 24] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
            }
        }
    }

    /**
     * Copies the motion, people and vehicle bits per hour from sourceDay to targetDay, keeping any
     * timing or other bits already on the target.
     */
    public void copyMdTimeTable(int sourceDay, int targetDay){
        for(int i = 0;i<24; i++){
            // Motion detect
            if ((this.mTimeTable[i + sourceDay * 24] & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0) {
                this.mTimeTable[i + targetDay * 24] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
            } else {
                this.mTimeTable[i + targetDay * 24] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
            }

            // People detect
            if ((this.mTimeTable[i + sourceDay * 24] & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0) {
                this.mTimeTable[i + targetDay * 24] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
            } else {
                this.mTimeTable[i + targetDay * 24] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
            }

            // Vehicle detect
            if ((this.mTimeTable[i + sourceDay * 24] & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0) {
                this.mTimeTable[i + targetDay * 24] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
            } else {
                this.mTimeTable[i + targetDay * 24] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
            }
        }
    }
}

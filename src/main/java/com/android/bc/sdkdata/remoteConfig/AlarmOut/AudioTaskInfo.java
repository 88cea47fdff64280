/*
 * Keeps one alarm-output task's settings: an enable flag, a weekly schedule of 168 hourly slots
 * indexed day * 24 + hour, a version number and a separate mask of supported alarm-in types. Each
 * slot is a bitmask of BC_ALARM_IN_TYPE values, so several alarm types can be on in the same hour.
 * Callers edit single slots or whole days, then read one type's bit back as a list of Booleans.
 * The isSupport checks read only the supported-types mask, while the have...Enable checks scan the
 * schedule.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class AudioTaskInfo extends BCCmpSerializableObject implements Cloneable{

    private Boolean mIsEnable = false;
    // One entry per hour of the week, each a mask of BC_ALARM_IN_TYPE values
    private int mTimeTable[] = new int[168];
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int mXmlVer = 0;
    /**
     * Bitmask tested by the isSupport methods; setting it changes no schedule slot, and no
     * schedule bit changes it.
     */
    private int mSupportAlarmInTypes;

    public AudioTaskInfo() {
        mIsEnable = false;
        mTimeTable = new int[168];
        mXmlVer = 0;
    }

    @Override
    public Object clone() {
        AudioTaskInfo o = null;
        try {
            o = (AudioTaskInfo) super.clone();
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

    public int getXmlVer() {
        return mXmlVer;
    }

    public void setXmlVer(int mXmlVer) {
        this.mXmlVer = mXmlVer;
    }

    public void setTimeTableItem(int days,int hours,int sel){
        // Day 2, hour 5 writes slot 5 + 2 * 24 = 53; an hour above 23 lands in a later day, for
        // example day 0 hour 30 is day 1 hour 6.
        mTimeTable[hours + days * 24] = sel;
    }

    public int getTimeTableItem(int days,int hours){
        return  mTimeTable[hours + days * 24];
    }

    /**
     * Reads the 24 slots of targetDay and writes them over those of sourceDay, replacing every bit
     * there.
     */
    public void copyTimeTable(int targetDay, int sourceDay){
        for(int i = 0;i<24; i++){
            this.mTimeTable[i + sourceDay * 24] = this.mTimeTable[i + targetDay * 24];
        }
    }

    public void setTimeTable(int[] mTimeTable) {
        // Stores the caller's array itself with no length check; the slot methods and loops index
        // up to 167.
        this.mTimeTable = mTimeTable;
    }

    /**
     * Returns an empty list for a day outside 0-6, otherwise 24 entries; slot value 0x20001 tested
     * with BC_ALARM_IN_PEOPLE (0x20000) gives true.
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
     * Same bit test over all 168 slots, day 0 hour 0 first.
     */
    public List<Boolean> getTimetableByAlarmInType(BC_ALARM_IN_TYPE bcAlarmInType) {
        List<Boolean> dayTimetable = new ArrayList<>();

        for (int i=0;i<7 * 24;i++) {
            boolean isEnable = false;
            if ((mTimeTable[i] & bcAlarmInType.getValue()) != 0) {
                isEnable = true;
            }
            dayTimetable.add(isEnable);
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
     * This check and the three below it read only mSupportAlarmInTypes.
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
     * Returns at the first slot carrying the people bit and gives false only after all 168 slots
     * lack it; the vehicle and motion scans below work the same way.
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
     * Copies only the motion, people and vehicle bits per hour from sourceDay to targetDay,
     * leaving other bits alone; a target of 0x10000 with a source of 0x00001 becomes 0x10001.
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

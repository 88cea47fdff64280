/*
 * Holds a weekly schedule of 168 hourly slots, together with an enable flag, a bitmask of
 * supported types and a version number. Each slot is an int whose bits mark which alarm-input
 * types (motion, people, vehicle, timing) apply in that hour. A slot is found at day*24+hour, so
 * day 3 hour 10 is index 82. Readers turn the array into boolean lists for one type, per day or
 * for the week, or ask whether any hour carries a type. Editors set single slots or copy a day's
 * slots, either whole, only the timing bit, or only the motion, people and vehicle bits.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import android.util.Log;

import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.List;

public class RecordTaskInfo extends BCCmpSerializableObject implements Cloneable {
	private Boolean mIsEnable = false;
	/**
	 * Bitmask of types the device can use, read by the isSupport methods and separate from the
	 * bits stored per hour.
	 */
	private int mSupportAlarmInTypes;
	/**
	 * Holds 168 entries after construction, one per hour of the week, and each is an OR of
	 * BC_ALARM_IN_TYPE values.
	 */
	private int[] mTimeTable;
	private int mXmlVer = 0;
	
	public RecordTaskInfo()
	{
		mIsEnable = false;
		mTimeTable = new int[24 * 7];
		mXmlVer = 0;
	}
	
	/**
	 * Object.clone copies the fields shallowly, so the array is then copied element by element and
	 * set on the clone; without that step both objects would share one timetable.
	 */
	@Override
	public Object clone() {
		RecordTaskInfo clonePushTaskInfo = null;
		try {
			clonePushTaskInfo = (RecordTaskInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if(mTimeTable != null)
		{
			int[] cloneTimeTable = new int[mTimeTable.length];
			for(int i=0; i<mTimeTable.length; i++)
			{
				cloneTimeTable[i] = mTimeTable[i];
			}
			clonePushTaskInfo.setTimeTable(cloneTimeTable);
		}
		return clonePushTaskInfo;
	}  
	
	public Boolean getIsEnable() {
		return mIsEnable;
	}
	public void setIsEnable(Boolean isEnable) {
		this.mIsEnable = isEnable;
	}
	/**
	 * Returns the array itself, so changes made through it reach this object; getCopyTimetable
	 * gives an independent array instead.
	 */
	public int[] getTimeTable() {
		return mTimeTable;
	}

	public int getXmlVer() {
		return mXmlVer;
	}

	public void setXmlVer(int xmlVer) {
		this.mXmlVer = xmlVer;
	}
	
	/**
	 * The index is row*24+col with no range check, so row 6, col 23 reaches the last slot, 167,
	 * and anything beyond throws ArrayIndexOutOfBoundsException.
	 */
	public void setTimeTableItem(int row, int col, int sel)
	{
		this.mTimeTable[row * 24 + col] = sel;
	}
	
	public int getTimeTableItem(int row, int col)
	{
		return this.mTimeTable[row * 24 + col];
	}
	
	/**
	 * Replaces every bit of all 24 hours of day des with those of day src.
	 */
	public void copyTimeTable(int src, int des)
    {
    	for (int j = 0; j < 24; j++)
        {
            mTimeTable[des * 24 + j] = mTimeTable[src * 24 + j];
        }
    }
	/**
	 * Returns a fresh array of the same length with the same values, or null after logging an
	 * error when no timetable is set.
	 */
	public int[] getCopyTimetable()
	{
		if(mTimeTable == null)
		{
			Log.e(getClass().getName(), "(getCopyTimetable) --- mTimeTable is null");
			return null;
		}
		
		int[] temp = new int[mTimeTable.length];
		
		for(int i=0; i<mTimeTable.length; i++)
		{
			temp[i] = mTimeTable[i];
		}
		
		return temp;
	}

	/**
	 * Stores the given reference, and later reads index up to 167, so a shorter array fails there.
	 */
	public void setTimeTable(int[] timeTable) {
		this.mTimeTable = timeTable;
	}
	
	/**
	 * Yields 24 flags for one day, each true where the hour has the type's bit; an index outside
	 * 0-6 returns an empty list.
	 */
	public List<Boolean> getDayTimetableByAlarmInType(BC_ALARM_IN_TYPE bcAlarmInType, int dayOfWeekIndex) {
        List<Boolean> dayTimetable = new ArrayList<>();
        if (dayOfWeekIndex >= 0 && dayOfWeekIndex < 7) {
            for (int i = 0; i < 24; i++) {
                Boolean isEnable;
                if ((mTimeTable[dayOfWeekIndex * 24 + i]
                        & bcAlarmInType.getValue()) != 0) {
                    isEnable = true;
                } else {
                    isEnable = false;
                }
                dayTimetable.add(isEnable);
            }
        }
        return dayTimetable;
    }
	
	/**
	 * Works like the per-day method above but is fixed to BC_ALARM_IN_TIMING; for example, day 1
	 * reads slots 24 to 47.
	 */
	public List<Boolean> getDayTimetableOfTimingMode(int dayOfWeekIndex) {
		
        List<Boolean> dayTimetable = new ArrayList<>();
        if (dayOfWeekIndex >= 0 && dayOfWeekIndex < 7) {
            for (int i = 0; i < 24; i++) {
            	dayTimetable.add((mTimeTable[dayOfWeekIndex * 24 + i]
                        & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0);
            }
        }
        return dayTimetable;
    }
	
	/**
	 * Week-wide version that yields 168 flags in slot order.
	 */
	public List<Boolean> getTimetableByAlarmInType(BC_ALARM_IN_TYPE bcAlarmInType) { 
        List<Boolean> dayTimetable = new ArrayList<>();
        for (int i = 0; i < 24 * 7; i++) {
            Boolean isEnable;
            if ((mTimeTable[i]
                    & bcAlarmInType.getValue()) != 0) {
                isEnable = true;
            } else {
                isEnable = false;
            }
            dayTimetable.add(isEnable);
        }
        return dayTimetable;
    }

    /**
     * Gives the same result as getTimetableByAlarmInType with BC_ALARM_IN_TIMING.
     */
    public List<Boolean> getTimetableOfTimingMode() {
        List<Boolean> dayTimetable = new ArrayList<>();
        for (int i = 0; i < 24 * 7; i++) {
        	dayTimetable.add((mTimeTable[i]
                    & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0);
        }
        return dayTimetable;
    }
    
    /*
     * 设备支持的联动录像的类型（位与）
     */
	public int getAlarmInTypes() {
		return mSupportAlarmInTypes;
	}

	public void setAlarmInTypes(int alarmInTypes) {
		this.mSupportAlarmInTypes = alarmInTypes;
	}
	
	 //是否支持动检录像
    public boolean isSupportMdAlarm(){
    	return (this.mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0;
    }
    
    //是否支持人体检测录像
    public boolean isSupportPeopleAlarm(){
    	return (this.mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0;
    }
    
    //是否支持车辆检测录像
    public boolean isSupportVehicleAlarm(){
    	return (this.mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0;
    }

    //是否支持定时录像
    public boolean isSupportTimingAlarm(){
        return (this.mSupportAlarmInTypes & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0;
    }
    
    /**
     * Returns on the first hour holding the people bit and returns false only after all 168 are
     * checked; the vehicle and motion checks below scan the same way.
     */
    public boolean havePeopleAlarmEnable()
    {
    	for (int i=0; i<24*7; i++)
        {
           if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0)
           {
               return true;
           }
        }
       return false;
    }

    public boolean haveVehicleAlarmEnable()
    {
    	for (int i=0; i<24*7; i++)
        {
            if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0)
            {
                return true;
            }

        } 
       return false;
    }
    public boolean haveMDAlarmEnable()
    {
    	for (int i=0; i<24*7; i++)
        {
            if ((mTimeTable[i] & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0)
            {
                return true;
            }
          
        }
       return false;
    }
    
    /**
     * Makes the timing bit of each hour of des match src, set or cleared, and leaves the motion,
     * people, vehicle and any other bits of des as they were.
     */
    public void copyTimingTable(int src, int des) {
    	for (int j = 0; j < 24; j++) {
            if ((mTimeTable[src * 24 + j]
                    & BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue()) != 0) {
                mTimeTable[des * 24 + j] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
            } else {
                mTimeTable[des * 24 + j] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_TIMING.getValue();
            }
        }
    }
    
    /**
     * Mirrors copyTimingTable for the motion, people and vehicle bits, setting or clearing each to
     * match src while the timing bit in des stays untouched; calling both copies all four types
     * and leaves any other bits of des alone.
     */
    public void copyMdTimeTable(int src, int des)
    {
    	for (int j = 0; j < 24; j++)
        {
            if ((mTimeTable[src * 24 + j] & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0)
            {
                mTimeTable[des * 24 + j] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
            }
            else
            {
                mTimeTable[des * 24 + j] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue();
            }

            if ((mTimeTable[src * 24 + j] & BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue()) != 0)
            {
                mTimeTable[des * 24 + j] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
            }
            else
            {
                mTimeTable[des * 24 + j] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_PEOPLE.getValue();
            }

            if ((mTimeTable[src * 24 + j] & BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue()) != 0)
            {
                mTimeTable[des * 24 + j] |= BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
            }
            else
            {
                mTimeTable[des * 24 + j] &= ~BC_ALARM_IN_TYPE.BC_ALARM_IN_VEHICLE.getValue();
            }
        }
    }
}

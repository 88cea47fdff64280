/*
 * Holds one sensitivity period: start and end hour and minute, a sensitivity level that starts at
 * 1, a priority byte and an enable flag. Every field is a primitive, so the shallow clone already
 * yields an independent copy. compareTo sorts periods by descending priority.
 */
package com.android.bc.sdkdata.remoteConfig.motion;

import android.support.annotation.NonNull;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class Sensitivity extends BCCmpSerializableObject implements Cloneable,Comparable<Sensitivity> {

    private int mStartHour=0;
    private int mEndHour=0;
    private int mStartMin=0;
    private int mEndMin=0;
    private int mSensitivity=1;
    private byte priority;
    private boolean isEnable = false;

    public Sensitivity(){

    }

    /**
     * super.clone copies all the primitive fields, so no further copying is needed.
     */
    @Override
    public Object clone(){
        Sensitivity tmpSensitivity = null;
        try{
            tmpSensitivity = (Sensitivity) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }

        return tmpSensitivity;
    }

    public void setStartHour(int hour) {
        this.mStartHour=hour;
    }

    public int getStartHour() {
        return this.mStartHour;
    }

    public int getStartMin() {
        return this.mStartMin;
    }

    public void setStartMin(int min) {
        this.mStartMin=min;
    }

    public void setEndHour(int hour) {
        this.mEndHour=hour;
    }
    public int getEndHour() {
        return this.mEndHour;
    }

    public void setEndMin(int min) {
        this.mEndMin=min;
    }
    public int getEndMin() {
        return this.mEndMin;
    }

    public void setSensitivity(int sensitivity) {
        this.mSensitivity = sensitivity;
    }
    public int getSensitivity(){
        return this.mSensitivity;
    }


    /**
     * Joins labels and values with no separators; the defaults give
     * "startHour0mStartMin0mEndHour0mEndMin0mSensitivity1".
     */
    @Override
    public String toString() {
        String retVal = "";
        retVal+= "startHour";
        retVal+= mStartHour;
        retVal+= "mStartMin";
        retVal+= mStartMin;
        retVal+= "mEndHour";
        retVal+= mEndHour;
        retVal+= "mEndMin";
        retVal+= mEndMin;
        retVal+= "mSensitivity";
        retVal+= mSensitivity;
        return retVal;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public byte getPriority() {
        return priority;
    }

    public void setIsEnable(boolean enable) {
        this.isEnable = enable;
    }

    public boolean getIsEnable() { return isEnable; }

    /**
     * Subtracts this priority from the other's, so higher priorities sort first. For example, this
     * 5 and another 2 gives -3, so this comes first. The bytes widen to int, so the result stays
     * within -255 to 255 and cannot overflow. Because the byte is signed, a priority stored as 200
     * reads as -56 and sorts low.
     */
    @Override
    public int compareTo(@NonNull Sensitivity another)
    {
        return another.priority - this.priority;
    }
}

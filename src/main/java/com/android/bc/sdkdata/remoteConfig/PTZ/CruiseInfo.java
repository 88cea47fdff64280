/*
 * Holds the settings of one PTZ cruise: a name, two flags stored as 1 or 0, and three arrays of
 * preset ids, dwell times and speeds. The constants give limits and a default speed, but nothing
 * in this class enforces them.
 */
package com.android.bc.sdkdata.remoteConfig.PTZ;

public class CruiseInfo
{
    public static final int MAX_CRUISE_NUM = 16;
    public static final int MIN_TIME = 1;
    public static final int MAX_TIME = 300;
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 64;
    public static final int DEFAULT_SPEED_TO_SET = 6;
    
    public String   name;
    public int      iValid;
    public int      iStarting;
    public int      iValidSize;
    private int[]     iPresetId;
    private int[]     iTime;
    private int[]     iSpeed;
    
   
    public boolean isValid()
    {
        // Only exactly 1 counts as valid, so 2 or -1 read false.
        return iValid == 1;
    }
    
    public boolean isStarting()
    {
        return iStarting == 1;
    }
    
    public int[] getPresetIdArray()
    {
        // Returns the stored array itself, so writes to it change this object; when unset, a fresh
        // empty array is returned instead of null.
        return iPresetId != null ? iPresetId : new int[0];
    }
    
    public void setPresetId(int[] presetId)
    {
        // Keeps the caller's array, not a copy.
        iPresetId = presetId;
    }

    public int[] getTimeArray()
    {
        return iTime != null ? iTime : new int[0];
    }

    public void setTime(int[] time)
    {
        iTime = time;
    }
    
    public int[] getSpeed()
    {
        return iSpeed != null ? iSpeed : new int[0];
    }
    
    public void setSpeed(int[] speed)
    {
        iSpeed = speed;
    }
    
    public void setIsStart(boolean islaunch)
    {
        // Writes 1 or 0, the same encoding isStarting reads back.
        iStarting = islaunch ? 1 : 0;
    }
    
    public void setValid(boolean isValid)
    {
        iValid = isValid ? 1 : 0;
    }
}

package com.android.bc.sdkdata.remoteConfig.OSD;

/**
 *
 * The new day and night threshold setting
 */
public class DayNightThresholdInfo
{


    public static final int MODE_DEFAULT = 0; // The default mode
    public static final int MODE_CUSTOM = 1;  // Custom mode
    public static final int MODE_BUTT = 2;

    /**
     * The current state of the camera
     */
    public static final int STAT_DAY = 0;  // Current is day
    public static final int STAT_NIGHT = 1;// Current is night
    public static final int STAT_BUTT = 2;

    /**
     * The current mode
     * Mode = 0: default mode;
     * Mode = 1: custom mode
     */
    private int mCurrentMode;
    /**
    * The current state of the device (camera)
     * Stat = 0: day
     * Stat = 1: night
     */
    private int mCurrentState;

    /**
     * No constructor sets the fields, so a new object reports 0, which is MODE_DEFAULT and
     * STAT_DAY. The setters accept any int without a range check.
     */
    public int getCurrentMode()
    {
        return mCurrentMode;
    }

    public void setCurrentMode(int currentMode)
    {
        this.mCurrentMode = currentMode;
    }

    public void setCurrentState(int stat)
    {
        this.mCurrentState  = stat;
    }

    public int getCurrentState()
    {
        return mCurrentState;
    }
}

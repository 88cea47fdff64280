package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * The longest battery life of the battery statistics; "color" holds the time in milliseconds.
 */
public class MaxBatteryLife {
    private int color;

    public int getColor() {
        return color;
    }
}

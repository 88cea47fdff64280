package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

/**
 * One night-vision (IR cut) period of the battery statistics; duration in milliseconds.
 */
public class IrcutData {
    private int duration;

    public int getDuration() {
        return duration;
    }
}

/*
 * Tracks whether a device is open and since when, so callers can tell how long it has been online
 * and whether that reaches ten minutes.
 */
package com.android.bc.devicemanager;

public class DeviceOnlineInfo {
    public static final long LONG_TIME_TIP_DURATION = 10 * 60 * 1000; // 10 分钟
    public boolean mIsOnline;
    public long mLastOpenMillis;
    public long mLastRemindMillis = 0;
    public int delayCloseTimes = 0;

    DeviceOnlineInfo() {
        mIsOnline = false;
        mLastOpenMillis = 0;
    }

    public DeviceOnlineInfo(long openTime) {
        mIsOnline = true;
        mLastOpenMillis = openTime;
    }

    public long getOnlineMillis() {
        if (!mIsOnline) {
            return 0;
        }
        // Elapsed wall-clock time since mLastOpenMillis; while offline the result is 0.
        return (System.currentTimeMillis() - mLastOpenMillis);
    }

    public boolean getIsOnlineTooLongTime(){
        // Example: opened 12 minutes ago gives 720000 ms, which is at least the 600000 ms
        // threshold, so true; an offline device always gives false.
        return (getOnlineMillis() >= LONG_TIME_TIP_DURATION);
    }
}

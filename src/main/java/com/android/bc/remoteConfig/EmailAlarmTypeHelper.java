package com.android.bc.remoteConfig;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

/**
 * Sorts a device into one alarm category for the email settings.
 */
public class EmailAlarmTypeHelper {

    public static final int otherDevice = -1;
    public static final int pirDevice = 0;
    public static final int mdDevice = 1;
    public static final int outputDevice = 2;

    /**
     * @param device  Current device
     * @param channel Current channel
     * @return Category of device
     */
    public static int getDeviceType(Device device, Channel channel) {
        // The order sets precedence: PIR support wins over motion, and motion over email task. A
        // null device or channel gives otherDevice.
        int type = otherDevice;

        if (null != device && null != channel) {
            if (device.getIsSupportPirCfg()) {
                type = pirDevice;
            } else if (isMdDevice(device, channel)) {
                type = mdDevice;
            } else if (device.isSupportEmailTask() && device.getIsIPCDevice()) {
                type = outputDevice;
            }
        }

        return type;
    }

    /**
     * Identify an MD device
     *
     * @param device  Current device
     * @param channel Current channel
     * @return is supported
     */
    private static boolean isMdDevice(Device device, Channel channel) {
        // An IPC device that supports email tasks is not counted as MD here, so getDeviceType
        // classes it as outputDevice instead.
        boolean isShowMDSettings = false;

        //channel supports motion detection
        if (channel.getIsSupportMotion()) {
            if (device.getIsIPCDevice()) {
                //ipc device: md settings only when email task is not supported
                if (!device.isSupportEmailTask()) {
                    isShowMDSettings = true;
                }
            } else {
                //non-ipc device
                isShowMDSettings = true;
            }
        }

        return isShowMDSettings;
    }
}

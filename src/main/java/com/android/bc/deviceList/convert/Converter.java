package com.android.bc.deviceList.convert;

import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * Turns a device into the row (item) that the device list shows for it.
 */
public interface Converter {
    Viewable convertDevice(Device device);
}

package com.android.bc.deviceList.convert;

import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;

/**
 * Singleton converter that turns a base station into a BaseDeviceItem; its holder reads the
 * device's channels itself.
 */
public class BaseStationConverter implements Converter {

    private static BaseStationConverter sInstance = new BaseStationConverter();

    public static BaseStationConverter getsInstance() {
        return sInstance;
    }

    private BaseStationConverter() {

    }

    @Override
    public Viewable convertDevice(Device device) {
        return new BaseDeviceItem(device);
    }
}

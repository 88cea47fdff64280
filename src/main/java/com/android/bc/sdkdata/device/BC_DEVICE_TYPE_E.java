package com.android.bc.sdkdata.device;

/**
 * Kind of device: the number is what JniAPI.nativeGetDeviceType answers, the name is what the
 * device record stores (DBDeviceInfo.deviceType).
 */
public enum BC_DEVICE_TYPE_E {
    BC_DEVICE_TYPE_IPC(0, "IPC"),
    BC_DEVICE_TYPE_NVR(1, "NVR"),
    BC_DEVICE_TYPE_DVR(2, "DVR"),
    BC_DEVICE_TYPE_WIFI_NVR(3, "WIFI_NVR"),
    E_BC_DEVICE_TYPE_BASE(4, "BASE");

    private int mValue;
    private String mName;

    BC_DEVICE_TYPE_E(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Falls back to IPC when no type carries the value.
     */
    public static BC_DEVICE_TYPE_E getEnumByValue(int value) {
        for (BC_DEVICE_TYPE_E type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return BC_DEVICE_TYPE_IPC;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }
}

package com.android.bc.sdkdata.device;

/**
 * The phone's network type, as handed to the SDK (JniAPI.nativeSetNetworkType).
 */
public enum BC_NET_TYPE {
    BCSDK_NET_TYPE_NONE(0),
    BCSDK_NET_TYPE_WIFI(1),
    BCSDK_NET_TYPE_3G4G(2),
    BCSDK_NET_TYPE_ETHER(3);

    private int mValue;

    BC_NET_TYPE(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

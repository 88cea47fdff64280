package com.android.bc.sdkdata.remoteConfig.wifi;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Wi-Fi signal strength of a device in percent. The device reports 100 when it is on a cable.
 */
public class BCWifiSignalInfo extends BCCmpSerializableObject implements Cloneable {
    public static final int CABLE_NETWORK_SIGNAL = 100;

    private int mSignal;

    public int getSignal() {
        return mSignal;
    }

    public void setSignal(int signal) {
        mSignal = signal;
    }

    public boolean isCableNetwork() {
        return CABLE_NETWORK_SIGNAL == mSignal;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}

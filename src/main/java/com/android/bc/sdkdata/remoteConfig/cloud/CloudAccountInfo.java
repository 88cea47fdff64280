package com.android.bc.sdkdata.remoteConfig.cloud;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Whether the device is bound to a cloud account (Device.cloudAccountCallback).
 */
public class CloudAccountInfo extends BCCmpSerializableObject implements Cloneable {
    public boolean isBinded;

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

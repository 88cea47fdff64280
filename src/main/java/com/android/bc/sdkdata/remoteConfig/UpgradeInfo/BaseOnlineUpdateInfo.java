package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class BaseOnlineUpdateInfo extends BCCmpSerializableObject implements Cloneable {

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

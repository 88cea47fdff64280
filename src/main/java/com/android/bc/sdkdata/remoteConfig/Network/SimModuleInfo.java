/*
 * Holds a SIM's IMEI, ICCID and phone number as public strings written directly. clone returns a
 * shallow copy, which equals the original field by field until one side is reassigned.
 */
package com.android.bc.sdkdata.remoteConfig.Network;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * SIM card of a 4G device (Device.simModuleGetCallback).
 */
public class SimModuleInfo extends BCCmpSerializableObject implements Cloneable {
    public String cIMEI;
    public String cICCID;
    public String cPhoneNum;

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

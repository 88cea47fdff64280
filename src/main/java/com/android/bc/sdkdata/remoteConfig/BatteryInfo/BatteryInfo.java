package com.android.bc.sdkdata.remoteConfig.BatteryInfo;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Battery state of a battery camera as the SDK reports it (Channel.updateBatteryChargeSDKInfo).
 */
public class BatteryInfo extends BCCmpSerializableObject implements Cloneable {
    public int iVoltage;
    public int iCurrent;
    public int iTemperature;
    public int iBatteryPercent;
    // 0: not low, otherwise low power
    public int iLowPowerFlag;
    // 0, 1 or 2 as the charge info page shows them
    public int eChargeStatus;
    // 0, 1 or 2 as the charge info page shows them
    public int eAdapterStatus;
    // 1: a chargeable battery
    public int eBatteryType;
    // nonzero: battery abnormal
    public int iExceptionCode;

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

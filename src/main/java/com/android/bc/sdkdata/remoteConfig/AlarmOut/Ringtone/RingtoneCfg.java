package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Siren settings of a channel: how long it sounds and which ringtone (1: the custom one).
 */
public class RingtoneCfg extends BCCmpSerializableObject implements Cloneable {
    public int iTimeout;
    public int iRingtoneSelect;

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

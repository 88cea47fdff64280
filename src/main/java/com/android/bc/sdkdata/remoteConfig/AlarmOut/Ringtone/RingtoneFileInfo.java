package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * The custom siren file on a channel; a size of 0 means there is none.
 */
public class RingtoneFileInfo extends BCCmpSerializableObject implements Cloneable {
    public int fileSize;
    public String sourceFileName;
    public String adpcmFileName;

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

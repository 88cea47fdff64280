package com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * What a channel accepts as a custom siren file: size and audio format.
 */
public class RingtoneAbility extends BCCmpSerializableObject implements Cloneable {
    public int iMaxCapacity;
    public int eAudioType;
    public int iSampleRate;
    // 8 or 16 bits
    public int iSamplePrecision;
    public int iLengthPerEncoder;
    // 0: mono, 1: stereo
    public int eSoundTrack;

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

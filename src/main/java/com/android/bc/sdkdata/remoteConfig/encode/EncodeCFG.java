/*
 * Holds one stream's encoding settings behind getters and setters. The four fields are all
 * primitives, so the field-by-field copy from clone is complete, and equality from the base class
 * compares exactly these fields.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Encoding settings of one stream: resolution, frame rate, bit rate and whether audio is
 * encoded.
 */
public class EncodeCFG extends BCCmpSerializableObject implements Cloneable {
    private int mResolutionID;
    private long mFrameRate;
    private long mBitRate;
    private boolean mAudio;

    public int getResolutionID() {
        return mResolutionID;
    }

    public void setResolutionID(int resolutionID) {
        mResolutionID = resolutionID;
    }

    public long getFrameRate() {
        return mFrameRate;
    }

    public void setFrameRate(long frameRate) {
        mFrameRate = frameRate;
    }

    public long getBitRate() {
        return mBitRate;
    }

    public void setBitRate(long bitRate) {
        mBitRate = bitRate;
    }

    public boolean getAudio() {
        return mAudio;
    }

    public void setAudio(boolean audio) {
        mAudio = audio;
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

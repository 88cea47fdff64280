package com.android.bc.sdkdata.live.crop;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Crop area of a channel's live view and the stream sizes it is relative to (Channel.getCropCfgCallback).
 */
public class CropInfo extends BCCmpSerializableObject implements Cloneable {
    public int topLeftX;
    public int topLeftY;
    public int cropWidth;
    public int cropHeight;
    public int mainStreamWidth;
    public int mainStreamHeight;
    public int subStreamWidth;
    public int subStreamHeight;
    public int iVersion;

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

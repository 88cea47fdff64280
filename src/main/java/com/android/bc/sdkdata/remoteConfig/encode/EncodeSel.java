package com.android.bc.sdkdata.remoteConfig.encode;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * The selected encoding of one stream (main, sub or extended) and its picture size.
 */
public class EncodeSel extends BCCmpSerializableObject implements Cloneable {
    private EncodeCFG mEncodeCFG;
    private int mWidth;
    private int mHeight;

    public EncodeSel() {
        mEncodeCFG = new EncodeCFG();
    }

    public EncodeCFG getEncodeCFG() {
        return mEncodeCFG;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The copy gets its own EncodeCFG.
     */
    @Override
    public Object clone() {
        EncodeSel sel = null;
        try {
            sel = (EncodeSel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        sel.mEncodeCFG = (EncodeCFG) mEncodeCFG.clone();
        return sel;
    }
}

/*
 * Holds the current, minimum and maximum positions for zoom and for focus as six independent ints.
 * Each int is set and read on its own, and no setter checks that a current position lies between
 * its minimum and maximum.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Optical zoom and focus of a channel: current positions and their ranges.
 */
public class ZoomAndFocusInfo extends BCCmpSerializableObject implements Cloneable {
    private int mCurrentZoomPos;
    private int mMinZoomPos;
    private int mMaxZoomPos;
    private int mCurrentFocusPos;
    private int mMinFocusPos;
    private int mMaxFocusPos;

    public int getCurrentZoomPos() {
        return mCurrentZoomPos;
    }

    public void setCurrentZoomPos(int currentZoomPos) {
        mCurrentZoomPos = currentZoomPos;
    }

    public int getMinZoomPos() {
        return mMinZoomPos;
    }

    public void setMinZoomPos(int minZoomPos) {
        mMinZoomPos = minZoomPos;
    }

    public int getMaxZoomPos() {
        return mMaxZoomPos;
    }

    public void setMaxZoomPos(int maxZoomPos) {
        mMaxZoomPos = maxZoomPos;
    }

    public int getCurrentFocusPos() {
        return mCurrentFocusPos;
    }

    public void setCurrentFocusPos(int currentFocusPos) {
        mCurrentFocusPos = currentFocusPos;
    }

    public int getMinFocusPos() {
        return mMinFocusPos;
    }

    public void setMinFocusPos(int minFocusPos) {
        mMinFocusPos = minFocusPos;
    }

    public int getMaxFocusPos() {
        return mMaxFocusPos;
    }

    public void setMaxFocusPos(int maxFocusPos) {
        mMaxFocusPos = maxFocusPos;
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

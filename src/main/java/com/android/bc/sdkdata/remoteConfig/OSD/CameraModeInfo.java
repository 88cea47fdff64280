/*
 * Wraps a single integer camera mode with a getter and a setter. The inherited equals compares
 * only that one field, so an edited clone differs from the original exactly when the mode has
 * changed.
 */
package com.android.bc.sdkdata.remoteConfig.OSD;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Display mode of a channel's camera.
 */
public class CameraModeInfo extends BCCmpSerializableObject implements Cloneable {
    private int mCameraMode;

    public int getCameraMode() {
        return mCameraMode;
    }

    public void setCameraMode(int cameraMode) {
        mCameraMode = cameraMode;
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

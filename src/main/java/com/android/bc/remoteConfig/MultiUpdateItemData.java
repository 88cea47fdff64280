/*
 * Holds the mutable state of one row in the update list: whether the target is a station or a
 * camera, its display name, its update state and its progress fraction. MultiUpdateAdapter reads
 * these public fields on every bind, so changing them and rebinding updates the row.
 */
package com.android.bc.remoteConfig;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiUpdateItemData {
    public static final int STATION = 0;
    public static final int CAMERA = 1;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATION, CAMERA})
    public @interface UpdateType{}

    public static final int NEED_UPDATE = 0;
    public static final int WAITING_TO_UPDATE = 1;
    public static final int DOWNLOADING = 2;
    public static final int INSTALLING = 3;
    public static final int UPDATE_SUCCESS = 4;
    public static final int UPDATE_FAILED = 5;
    public static final int DOWNLOAD_FAILED = 6;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NEED_UPDATE, WAITING_TO_UPDATE, DOWNLOADING, INSTALLING, UPDATE_SUCCESS, UPDATE_FAILED, DOWNLOAD_FAILED})
    public @interface UpdateStateMode{}

    @UpdateType
    public int updateObjType;
    @UpdateStateMode
    public int updateMode;
    /**
     * A fraction that the adapter multiplies by 100 for the bar only while the state is
     * DOWNLOADING.
     */
    public float progress;
    public String updateObjName;
    public boolean isShowProgress;

    public MultiUpdateItemData(@UpdateType int type, float initProgress, String objName, @UpdateStateMode int stateMode){
        updateObjType = type;
        progress = initProgress;
        updateObjName = objName;
        updateMode = stateMode;
    }
}

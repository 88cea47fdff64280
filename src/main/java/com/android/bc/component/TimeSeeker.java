package com.android.bc.component;

import com.android.bc.devicemanager.RemoteFileInfo;

/**
 * A time line of record files.
 */
public interface TimeSeeker {

    /**
     * Gives the colour that a record file is drawn in on the time line.
     */
    interface ColorCapture {
        int getColorByFile(RemoteFileInfo fileInfo);
    }
}

/*
 * Stores two floodlight flags, both false by default. setIsFloodlightTaskOpen writes the same
 * field that getIsAlarmAuto reads, and the AutoByPreview pair shares the other field.
 */
package com.android.bc.sdkdata.remoteConfig.Floodlight;

public class FloodlightInfo {
    private boolean mIsAutoByPreview;
    private boolean mIsAlarmAuto;

    public boolean getIsAlarmAuto() {
        return mIsAlarmAuto;
    }

    public void setIsAutoByPreview(boolean isAutoByPreview) {
        this.mIsAutoByPreview = isAutoByPreview;
    }

    public void setIsFloodlightTaskOpen(boolean isAlarmAuto) {
        this.mIsAlarmAuto = isAlarmAuto;
    }

    public boolean getIsAutoByPreview() {
        return mIsAutoByPreview;
    }
}

/*
 * Holds the update state of a single device: a status code plus packet and download sizes. It has
 * plain accessors and a clone that prints the trace and returns null if copying fails.
 */
package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

public class SoloUpdateStatusInfo extends BaseOnlineUpdateInfo {

    /**
     * Status starts at 5, which is in neither the in-progress nor the failed set checked in
     * MultiUpdateInfo. Packet size starts at -1 and download size at 0.
     */
    private int mUpgradeStatus = 5;
    private int mPacketSize = -1;
    private int mDownloadSize = 0;


    public int getUpgradeStatus() {
        return mUpgradeStatus;
    }

    public void setUpgradeStatus(int mUpgradeStatus) {
        this.mUpgradeStatus = mUpgradeStatus;
    }

    public int getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(int mDownloadSize) {
        this.mDownloadSize = mDownloadSize;
    }

    public int getPacketSize() {
        return mPacketSize;
    }

    public void setPacketSize(int mPacketSize) {
        this.mPacketSize = mPacketSize;
    }

    @Override
    public Object clone() {

        SoloUpdateStatusInfo cloneObi = null;
        try {
            cloneObi = (SoloUpdateStatusInfo) super.clone();
        } catch(CloneNotSupportedException e){
            e.printStackTrace();
        }

        return cloneObi;

    }
}

package com.android.bc.sdkdata.remoteConfig.firmwareUpgrade;

/**
 * Progress of a firmware upload to the device, in bytes.
 */
public class FirmwareUpgradeProgress {
    public long currentSize;
    public long totalSize;
}

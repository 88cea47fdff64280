package com.android.bc.sdkdata.download;

/**
 * Progress of a clip download from the device, in bytes.
 */
public class DownloadProgress {
    public long currentSize;
    public long totalSize;
}

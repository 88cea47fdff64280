package com.android.bc.CloudStorage.bean;

/**
 * The answer to asking for a cloud video's download or play address.
 */
public class DownloadUrlBean {
    public String url;
}

/*
 * Plain holder for one cloud video entry: name, url, size, device name and expiry time fixed by
 * the constructor, plus a date label set separately.
 */
package com.android.bc.CloudStorage;

public class CloudVideoItemData {
    public String fileName = "";
    public String url = "";
    public int size;
    public String deviceName = "";
    public long expireTime;
    /**
     * Stays null until setDateText is called; getDataText returns it unchanged.
     */
    private String dateText;

    public CloudVideoItemData(String name, String url, int size, String deviceName, long expireTime) {
        this.fileName = name;
        this.url = url;
        this.size = size;
        this.deviceName = deviceName;
        this.expireTime = expireTime;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getDataText() {
        return dateText;
    }
}

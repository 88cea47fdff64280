/*
 * Adapter item data for a section header, holding a text and a height. The one-argument
 * constructor leaves the height at 0.
 */
package com.android.bc.remoteConfig;

public class RemoteHeaderItemData extends BaseAdapterItemData {
    private String mHeaderString;
    private float mHeaderHeight;

    public RemoteHeaderItemData(String headerString) {
        this.mHeaderString = headerString;
    }

    public RemoteHeaderItemData(String headerString, float headerHeight) {
        this.mHeaderString = headerString;
        this.mHeaderHeight = headerHeight;
    }

    public String getHeaderString() {
        return mHeaderString;
    }

    public void setHeaderString(String headerString) {
        this.mHeaderString = headerString;
    }

    public float getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * Takes an int that is widened to float, so fractional heights can be set only through the
     * constructor.
     */
    public void setHeaderHeight(int headerHeight) {
        this.mHeaderHeight = headerHeight;
    }
}

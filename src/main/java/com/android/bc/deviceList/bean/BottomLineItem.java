package com.android.bc.deviceList.bean;

/**
 * A list row that draws a divider under itself unless told not to (e.g. the last row).
 */
public interface BottomLineItem {
    void setHasBottomLine(boolean hasBottomLine);

    boolean isHasBottomLine();
}

package com.android.bc.player;

/**
 * Snapshot of one channel's selection for the live view, kept so that the select-channel page can
 * tell whether anything changed and restore it on cancel.
 */
class SelBean {
    int deviceID;
    int channelID;
    boolean selected;

    SelBean(int deviceID, int channelID, boolean selected) {
        this.deviceID = deviceID;
        this.channelID = channelID;
        this.selected = selected;
    }
}

/*
 * Holds the state of one device row in an add-device list: a name, a bind status and a background
 * status from the constant sets below, plus optional chosen text. Callers read the two statuses to
 * style the row. setBgStatus ties them together, so moving to the success background also clears
 * the bind status.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddDeviceHolder;

public class AddDeviceItem implements Viewable {

    /**
     * Bind status values stored in bindStatus; setBgStatus can force this back to
     * BIND_STATUS_NONE.
     */
    public static final int BIND_STATUS_NONE = 0;
    public static final int BIND_STATUS_FAIL = 1;
    public static final int BIND_STATUS_UPGRADE = 2;
    public static final int BIND_STATUS_BINDED = 3;
    public static final int BIND_STATUS_NEED_INIT = 4;

    /**
     * Background status values stored in bgStatus; only BG_STATUS_SUCCESS changes the bind status.
     */
    public static final int BG_STATUS_NORMAL = 0;
    public static final int BG_STATUS_SUCCESS = 1;
    public static final int BG_STATUS_SELECTED = 2;
    public static final int BG_STATUS_SELECTED_LOADING = 3;


    private int bindStatus;
    private int bgStatus;
    private String deviceName;
    /**
     * Not set by the constructor, so it stays null until setChosenText is called.
     */
    private String chosenText;

    public AddDeviceItem(int bindStatus, int bgStatus, String deviceName) {
        this.bindStatus = bindStatus;
        this.bgStatus = bgStatus;
        this.deviceName = deviceName;
    }

    @Override
    public int layoutID() {
        return R.layout.add_device_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new AddDeviceHolder(view) : null;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public int getBgStatus() {
        return bgStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setBgStatus(int bgStatus) {
        this.bgStatus = bgStatus;
        // a successful background resets the bind status
        if (bgStatus == BG_STATUS_SUCCESS) {
            // The inner check only skips a write that would not change the value. For example,
            // bindStatus 1 with bgStatus 1 ends with bindStatus 0, and a bindStatus of 0 stays 0.
            if (this.bindStatus != BIND_STATUS_NONE) {
                this.bindStatus = BIND_STATUS_NONE;
            }
        }
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getChosenText() {
        return chosenText;
    }

    public void setChosenText(String chosenText) {
        this.chosenText = chosenText;
    }
}

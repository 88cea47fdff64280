/*
 * Wraps one Device for a list row and creates a BaseDeviceHolder when asked for its layout.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.BaseDeviceHolder;
import com.android.bc.devicemanager.Device;

public class BaseDeviceItem implements Viewable {
    /**
     * Public and not set here, so it stays null unless a caller assigns it.
     */
    public IPCItem.ItemClickListener listener;
    /**
     * Set once in the constructor with no setter, so the row keeps the same Device object.
     */
    private Device device;
    public boolean needMarkExist;

    @Override
    public int layoutID() {
        return R.layout.base_device_item;
    }

    public BaseDeviceItem(Device device){
        this.device = device;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID == layoutID() ? new BaseDeviceHolder(view)
                : null;
    }

    public Device getDevice(){
        return device;
    }
}

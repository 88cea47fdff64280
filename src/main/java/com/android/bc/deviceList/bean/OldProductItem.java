/*
 * Holds the device string, name, model and uid of one product row drawn with the old_product_item
 * layout and an OldProductHolder. The four strings are fixed at construction; only the NVR flag
 * can change afterwards.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.OldProductHolder;

public class OldProductItem implements Viewable {

    private String imDevice;
    private String name;
    private String model;
    private String uid;

    /**
     * Not set by the constructor, so it reads false until setNvr is called.
     */
    private boolean isNvr;

    public OldProductItem(String imDevice, String name, String model, String uid) {
        this.imDevice = imDevice;
        this.name = name;
        this.model = model;
        this.uid = uid;
    }

    @Override
    public int layoutID() {
        return R.layout.old_product_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Null when the layout id differs.
        return layoutID() == layoutID ? new OldProductHolder(view) : null;
    }

    public String getImDevice() {
        return imDevice;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getUid() {
        return uid;
    }

    public boolean isNvr() {
        return isNvr;
    }

    public void setNvr(boolean nvr) {
        isNvr = nvr;
    }
}

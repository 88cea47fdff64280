/*
 * Holds one device row for an add-device list: a name, an optional error text, an add status from
 * the ADD_STATUS constants and an optional click listener. The isBase flag picks both the layout
 * resource and the holder type, so a base row and a plain row each get their own holder.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddDeviceHolder1;
import com.android.bc.deviceList.viewholder.AddDeviceHolder1Base;

public class AddDeviceItem1 implements Viewable {


    public static final int ADD_STATUS_ENABLE = 0;
    public static final int ADD_STATUS_DISABLE = 1;
    public static final int ADD_STATUS_ADDED = 2;
    public static final int ADD_STATUS_UPGADE = 3;
    public static final int ADD_STATUS_PROGRESS = 4;


    private String name;
    private String error;
    private int addStatus;
    /**
     * Set only through setListener and read through getLisenter; null until set.
     */
    private View.OnClickListener li;
    /**
     * Only the name/status/flag constructor sets this. The other two constructors leave it false,
     * so their rows use the plain layout.
     */
    private boolean isBase;

    public void setError(String error){
        this.error = error;
    }

    public AddDeviceItem1(String name, int addStatus, boolean isBase){
        this.name = name;
        this.addStatus = addStatus;
        this.isBase = isBase;
    }

    public void setAddStatus(int addStatus){
        this.addStatus = addStatus;
    }

    public AddDeviceItem1(String name, int addStatus) {
        this.name = name;
        this.addStatus = addStatus;
    }

    public AddDeviceItem1(String name, String error, int addStatus) {
        this.name = name;
        this.error = error;
        this.addStatus = addStatus;
    }

    @Override
    public int layoutID() {
        // Example: isBase true gives add_device_item1_base, and false gives add_device_item1.
        return isBase ? R.layout.add_device_item1_base : R.layout.add_device_item1;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // The layout check runs first. On a match the same flag picks AddDeviceHolder1Base or
        // AddDeviceHolder1, so the holder pairs with the layout that layoutID returned.
        return layoutID() == layoutID ?
                isBase ?  new AddDeviceHolder1Base(view) : new AddDeviceHolder1(view)
                : null;
    }

    public String getName() {
        return name;
    }

    public String getError() {
        return error;
    }

    public int getAddStatus() {
        return addStatus;
    }

    public View.OnClickListener getLisenter() {
        return li;
    }

    public void setListener(View.OnClickListener li) {
        this.li = li;
    }
}

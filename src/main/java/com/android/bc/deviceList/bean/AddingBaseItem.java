/*
 * Holds a device name and a check status for one row of a list of devices being added, and creates
 * an AddingBaseHolder for its layout.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;

public class AddingBaseItem implements Viewable {
    public String deviceName;
    public int status;

    /**
     * Status values read by AddingBaseHolder: HIDE hides the check, while SELECTED and UNSELECTED
     * show it in that state.
     */
    public static final int HIDE = 0;
    public static final int SELECTED = 1;
    public static final int UNSELECTED = 2;


    @Override
    public int layoutID() {
        return R.layout.adding_base_item;
    }


    public AddingBaseItem(String deviceName, int status){
        this.deviceName = deviceName;
        this.status = status;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID == layoutID() ? new AddingBaseHolder(view) : null;
    }
}

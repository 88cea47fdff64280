/*
 * Holds the data for an add-camera list row, namely a click listener and its label text, and
 * creates the matching holder when asked for this row's layout.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.AddCameraHolder;

public class AddCameraItem implements Viewable {
    private View.OnClickListener listener;
    public String addCameraText;

    public AddCameraItem(View.OnClickListener listener, String text) {
        this.listener = listener;
        this.addCameraText = text;
    }

    @Override
    public int layoutID() {
        return R.layout.recycle_item_add_layout;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Returns a new AddCameraHolder only when the requested layout ID equals this item's own
        // layout, and null otherwise.
        return layoutID() == layoutID ? new AddCameraHolder(view) : null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

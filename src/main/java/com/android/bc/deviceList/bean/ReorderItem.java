/*
 * Row model carrying only a name; ObtainViewHolderIfMatch yields a ReorderHolder for the
 * reorder_item layout and null for any other ID.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.ReorderHolder;

public class ReorderItem implements Viewable {
    private String name;

    public ReorderItem(String name) {
        this.name = name;
    }

    @Override
    public int layoutID() {
        return R.layout.reorder_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new ReorderHolder(v) : null;
    }

    public String getName() {
        return name;
    }
}

package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row model for the device list that can build its own RecyclerView holder for a matching view
 * type.
 */
public interface Viewable {
    /**
     *  if matched, return a new view holder,
     *  otherwise, return null;
     */
    RecyclerView.ViewHolder ObtainViewHolderIfMatch(int which, View view);

    /**
     *  @return the layout ID to inflate.
     */
    int layoutID();
}

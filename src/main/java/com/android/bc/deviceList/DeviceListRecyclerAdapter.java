/*
 * Device-list adapter that writes a replacement item at the list index but reports the change one
 * row later, at position + 1. The two-argument setItem also asks for a full refresh before that
 * single-row notice.
 */
package com.android.bc.deviceList;

import android.util.Log;

import com.android.bc.deviceList.bean.Viewable;

import java.util.List;

public class DeviceListRecyclerAdapter extends BCRecyclerAdapter {

    public DeviceListRecyclerAdapter(List listItems) {
        super(listItems);
    }

    @Override
    public void setItem(int position, Viewable item) {
        if (mData != null) {
            if (position >= mData.size()) {
                addItem(item);
            } else {
                mData.set(position, item);
                Log.d(getClass().getName(), "fortest1111 (setItem) --- notifyItemChanged payload" + position);
                notifyDataSetChanged();
                notifyItemChanged(position + 1);
            }
        }
    }

    @Override
    public void setItem(int position, Viewable item, Object payload) {
        // mData must be non-null here. The payload change goes to position + 1; e.g. writing index
        // 2 rebinds row 3 with that payload.
        if (position >= mData.size()) {
            addItem(item);
        } else {
            mData.set(position, item);
            Log.d(getClass().getName(), "fortest1111 (setItem) --- notifyItemChanged payload" + position);
            notifyItemChanged(position + 1, payload);
        }
    }
}

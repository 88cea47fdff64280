/*
 * Carries one enable flag for a list row that the adapter draws with the link_item layout and a
 * LinkHolder.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.LinkHolder;

public class LinkItem implements Viewable {

    private boolean enable = false;

    public LinkItem(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int layoutID() {
        return R.layout.link_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Returns null for any other layout id, so the caller can offer the id to each item type
        // in turn.
        return layoutID() == layoutID ? new LinkHolder(view) : null;
    }

    public boolean isEnable() {
        return enable;
    }
}

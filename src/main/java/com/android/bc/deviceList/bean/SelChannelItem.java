/*
 * Selectable channel row holding a name, a fixed selected flag, a click listener and a bottom-line
 * flag from BottomLineItem. ObtainViewHolderIfMatch narrows the return type to AbsViewHolder and
 * builds a SelChannelHolder for the sel_item_channel layout. The listener and bottom line can be
 * replaced later, but the selected state cannot.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.SelChannelHolder;

public class SelChannelItem implements BottomLineItem, Viewable {
    /**
     * Public and non-final, so code outside the class can rename the row directly without a
     * setter.
     */
    public String name;
    /**
     * Starts true, and only setHasBottomLine changes it.
     */
    private boolean hasBottomLine = true;
    private final boolean isSelected;
    private View.OnClickListener listener;


    public SelChannelItem(View.OnClickListener listener, String name, boolean isSelected) {
        this.listener = listener;
        this.name = name;
        this.isSelected = isSelected;
    }

    @Override
    public int layoutID() {
        return R.layout.sel_item_channel;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new SelChannelHolder(v) : null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    @Override
    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    @Override
    public boolean isHasBottomLine() {
        return hasBottomLine;
    }
}

/*
 * Carries one text string for a description row and creates a BottomDescriptionHolder for its
 * layout.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BottomDescriptionHolder;

public class BottomDescriptionItem implements Viewable {

    /**
     * Set only in the constructor and with no setter, so the text is fixed for the item's life.
     */
    private String text;

    public BottomDescriptionItem(String text){
        this.text = text;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_bottom_description_holder;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new BottomDescriptionHolder(view) : null;
    }

    public String getText() {
        return text;
    }
}

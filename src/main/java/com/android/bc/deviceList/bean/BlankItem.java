/*
 * Marks an empty spacer row with its own layout resource. It carries no data and only creates a
 * BlankItemHolder when asked for that layout.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder;

public class BlankItem implements Viewable {

    @Override
    public int layoutID() {
        return R.layout.blank_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new BlankItemHolder(view) : null;
    }
}

/*
 * Wraps a product string for a list row drawn with the nvr_model_item layout; the holder is built
 * only when the requested view type equals that layout.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.NVRModerItemHolder;

public class NVRModelItem implements Viewable {
    /**
     * Set once in the constructor; the class has no setter for it.
     */
    private String product;

    public NVRModelItem(String product) {
        this.product = product;
    }

    @Override
    public int layoutID() {
        return R.layout.nvr_model_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new NVRModerItemHolder(view) : null;
    }

    public String getProduct() {
        return product;
    }
}

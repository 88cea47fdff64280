/*
 * Carries one text value for a row drawn with the platform_item layout and a PlatformHolder, which
 * is built only when the requested layout id matches.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.PlatformHolder;

public class PlatformItem implements Viewable {

    /**
     * Public and mutable, so callers may change it after construction.
     */
    public String text;

    public PlatformItem(String text) {
        this.text = text;
    }

    @Override
    public int layoutID() {
        return R.layout.platform_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new PlatformHolder(view) : null;
    }

}

/*
 * Holds the display style of a bind button row, one of the STYLE constants, and creates a
 * BindButtonViewHolder for its layout.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.BindButtonViewHolder;

public class BindItem implements Viewable {

    public static final int STYLE_BIND = 0;
    public static final int STYLE_FINISHED = 1;
    public static final int STYLE_LOADING = 2;
    public static final int STYLE_DISABLE = 3;

    /**
     * The constructor always overwrites the STYLE_BIND initializer, so the style comes from the
     * caller or from setStyle.
     */
    private int style = STYLE_BIND;

    public BindItem(int style){
        this.style = style;
    }

    @Override
    public int layoutID() {
        return R.layout.bind_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new BindButtonViewHolder(view) : null;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}

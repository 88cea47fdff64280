/*
 * Holds one date row: display text, a disabled flag, an underline flag and an optional click
 * listener. It creates a DateItemHolder for its layout.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.DateItemHolder;

public class DateItem implements Viewable {

    /**
     * The only mutable flag; underline and text are fixed once the item is constructed.
     */
    private boolean disable;
    private boolean underline;
    private String text;
    /**
     * Not set by the constructor, so it is null until setListener is called.
     */
    private View.OnClickListener listener;

    public DateItem(boolean disable, boolean underline,String text) {
        this.disable = disable;
        this.underline = underline;
        this.text = text;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isUnderline() {
        return underline;
    }

    public String getText() {
        return text;
    }

    @Override
    public int layoutID() {
        return R.layout.date_item_layout;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new DateItemHolder(view) : null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}

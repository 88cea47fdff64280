/*
 * Model for a plain text row in a list that can carry a checked state, an index and a text colour.
 * Every constructor picks the starting text colour from Utility.getIsNightMode() at construction
 * time, so an item built before a mode change keeps its old colour until setTextColor is called.
 * RemoteNormalHolder is created only for the remote_normal_item layout and reads state through the
 * getters; checked, colour, pick support and the bottom line can all be changed afterwards.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteNormalHolder;
import com.android.bc.util.Utility;

public class RemoteNormalItem implements Viewable {
    /**
     * Defaults to 0 when the item is built with either of the first two constructors.
     */
    private int index;
    private String text;
    private boolean bottomLineFill;
    private boolean checked;
    private int textColor;
    /**
     * Set true by the first three constructors; only the int-first four-argument constructor and
     * setSupportPick can make it false.
     */
    private boolean isSupportPick;

    public RemoteNormalItem(String text, boolean bottomLineFill) {
        isSupportPick = true;
        // One of two fixed ARGB values chosen by the night-mode flag; the same expression repeats
        // in every constructor.
        textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
    }

    public RemoteNormalItem(String text, boolean bottomLineFill, boolean checked) {
        isSupportPick = true;
        textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        this.checked = checked;
    }

    public RemoteNormalItem(String text, boolean bottomLineFill, boolean checked, int index) {
        isSupportPick = true;
        textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
        this.index = index;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        this.checked = checked;
    }

    public RemoteNormalItem(int index, String text, boolean bottomLineFill, boolean isSupportPick) {
        this.isSupportPick = true;
        textColor = Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333;
        this.index = index;
        this.text = text;
        this.bottomLineFill = bottomLineFill;
        this.isSupportPick = isSupportPick;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_normal_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new RemoteNormalHolder(v) : null;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isSupportPick() {
        return isSupportPick;
    }

    public void setSupportPick(boolean supportPick) {
        isSupportPick = supportPick;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }
}

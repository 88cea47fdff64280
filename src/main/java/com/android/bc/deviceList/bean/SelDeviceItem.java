/*
 * Device row for a selection list, holding a name, a click listener, an int select type and an int
 * text style taken from the constants below, a divider flag, a selectable flag and an optional
 * message. SelDeviceHolder is created only for the sel_item_device layout, and the bottom-line
 * flag, which comes from BottomLineItem, starts true. Select type and divider flag are final,
 * while the listener and bottom line have setters.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.SelDeviceHolder;

public class SelDeviceItem implements Viewable, BottomLineItem {
    /**
     * Public and mutable, so it can be read or renamed without a getter.
     */
    public String name;
    private final boolean hasDivide;
    private boolean hasBottomLine = true;
    /**
     * Holds one of the SELECT_TYPE_* codes, -1 through 2, but the constructors store whatever int
     * they are given without checking the range.
     */
    private final int selectType;
    private View.OnClickListener listener;
    /**
     * There is no setter, so this is fixed after construction even though it is not final.
     */
    private boolean selectable;
    /**
     * Holds a TEXTSTYLE_* code, 0 through 2, and is also stored unchecked.
     */
    private int textStyle;
    /**
     * Null unless the seven-argument constructor is used.
     */
    private String msg;

    public static final int SELECT_TYPE_DISABLE = -1;
    public static final int SELECT_TYPE_UNSELECTED = 0;
    public static final int SELECT_TYPE_SELECTED = 1;
    public static final int SELECT_TYPE_HIDE = 2;

    public static final int TEXTSTYLE_BOLD = 0;
    public static final int TEXTSTYLE_LIGHT_BLACK = 1;
    public static final int TEXTSTYLE_GRAY = 2;

    public SelDeviceItem(View.OnClickListener listener, String name, int selectType, boolean hasDivide, boolean selectable, int textStyle) {
        this.listener = listener;
        this.name = name;
        this.selectType = selectType;
        this.hasDivide = hasDivide;
        this.selectable = selectable;
        this.textStyle = textStyle;
    }

    public SelDeviceItem(View.OnClickListener listener, String name, int selectType, boolean hasDivide, boolean selectable, int textStyle, String msg) {
        this.listener = listener;
        this.name = name;
        this.selectType = selectType;
        this.hasDivide = hasDivide;
        this.selectable = selectable;
        this.textStyle = textStyle;
        this.msg = msg;
    }

    @Override
    public int layoutID() {
        return R.layout.sel_item_device;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new SelDeviceHolder(v) : null;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean isHasDivide() {
        return hasDivide;
    }

    @Override
    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }

    @Override
    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public String getMsg()
    {
        return msg;
    }
}

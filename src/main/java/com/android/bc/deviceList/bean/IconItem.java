package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.IconItemHolder;

/**
 * IconItem is a bean model class for {@link RecyclerView}'s item view with "icon, icon, icon, text".
 * This view contains three icons(optional but left must be specified) and a text
 */

public class IconItem implements Viewable {

    /**
     * The tag to identify this IconItem
     */
    private String tag;
    /**
     * The text title
     */
    private String title;
    /**
     * The icon on the left end
     */
    private int leftIconRes;
    /**
     * The icon on the right of left-icon
     */
    private int endIconRes;
    /**
     * The icon on the right of end-icon
     */
    private int rightIconRes;
    /**
     * If true, make the bottom line fill the whole view. Otherwise, leave there a margin
     */
    private boolean bottomLineFill;

    /**
     * Icons are given in the order left, end, right. The bottom line is not filled.
     */
    public IconItem(String tag, String title, int leftIconRes, int endIconRes, int rightIconRes) {
        this.tag = tag;
        this.title = title;
        this.leftIconRes = leftIconRes;
        this.endIconRes = endIconRes;
        this.rightIconRes = rightIconRes;
        this.bottomLineFill = false;
    }

    /**
     * This overload takes rightIconRes before endIconRes, the reverse of the five-argument
     * constructor. Callers moving between the two must swap those arguments.
     */
    public IconItem(String tag, String title, int leftIconRes, int rightIconRes, int endIconRes,
                    boolean bottomLineFill) {
        this.tag = tag;
        this.title = title;
        this.leftIconRes = leftIconRes;
        this.endIconRes = endIconRes;
        this.rightIconRes = rightIconRes;
        this.bottomLineFill = bottomLineFill;
    }

    /**
     * ViewType of this item
     */
    @Override
    public int layoutID() {
        return R.layout.icon_item;
    }

    /**
     * Create or obtain a relative ViewHolder for RecyclerView
     */
    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Null on a layout mismatch, so the caller can try the next item type.
        return layoutID == layoutID() ? new IconItemHolder(view) : null;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only the tag, the right icon and the bottom-line flag can change after construction. The
     * title and the left and end icons are fixed.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public int getRightIconRes() {
        return rightIconRes;
    }

    public int getLeftIconRes() {
        return leftIconRes;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public String getTag() {
        return tag;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
    }
}

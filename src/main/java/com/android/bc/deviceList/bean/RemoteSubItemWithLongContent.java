/*
 * Carries the same fields and constructors as RemoteSubItem plus a showRedDot flag. It maps to the
 * remote_sub_item_with_long_content layout and RemoteSubHolderWithLongContent, so the two row
 * kinds are told apart by layout ID. The constructors share four leading arguments, and the longer
 * ones add hideNext, hideNext with explain, hideNext with copy, or a text drawable. Anything not
 * passed keeps its default of false, null or -1. Tag and title are final, while the bottom line,
 * right text, text drawable and red dot can change after construction.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSubHolderWithLongContent;

public class RemoteSubItemWithLongContent implements Viewable {
    /**
     * No constructor sets this: it starts false and only setShowRedDot turns it on.
     */
    private boolean showRedDot;
    private boolean bottomLineFill;
    private final String tag;
    private final String title;
    private String rightText;
    private String explain;
    private boolean hideNext;
    private boolean copy;
    /**
     * Stays -1 until the int-taking constructor or setTextLeftDrawable provides a resource.
     */
    private int textLeftDrawable = -1;

    public RemoteSubItemWithLongContent(boolean bottomLineFill, String tag, String title, String rightText) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
    }

    public RemoteSubItemWithLongContent(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
    }

    /**
     * A String last argument, including null, selects this overload and fills explain; a boolean
     * selects the next one and fills copy.
     */
    public RemoteSubItemWithLongContent(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext, String explain) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.explain = explain;
    }

    public RemoteSubItemWithLongContent(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext, boolean copy) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.copy = copy;
    }

    public RemoteSubItemWithLongContent(boolean bottomLineFill, String tag, String title, String rightText, int textLeftDrawable) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.textLeftDrawable = textLeftDrawable;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_sub_item_with_long_content;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        // Returns null for any other layout ID, leaving the view unclaimed by this item.
        return layoutID() == layoutID ? new RemoteSubHolderWithLongContent(v) : null;
    }

    public boolean isBottomLineFill() {
        return bottomLineFill;
    }

    public void setBottomLineFill(boolean bottomLineFill) {
        this.bottomLineFill = bottomLineFill;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getTextLeftDrawable() {
        return textLeftDrawable;
    }

    public void setTextLeftDrawable(@DrawableRes int textLeftDrawable) {
        this.textLeftDrawable = textLeftDrawable;
    }

    public boolean isHideNext() {
        return hideNext;
    }

    public String getExplain() {
        return explain;
    }

    public boolean isCopy() {
        return copy;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }
}

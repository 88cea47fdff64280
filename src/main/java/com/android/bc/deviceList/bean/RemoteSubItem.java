/*
 * Model for a settings-style row with a title, right-hand text and optional extras: an explanation
 * string, a hideNext flag, a copy flag and a drawable beside the text. The five constructors share
 * the first four arguments, and the longer ones add hideNext, hideNext with explain, hideNext with
 * copy, or textLeftDrawable. Anything not passed keeps its default of false, null or -1. Tag and
 * title are fixed at construction, while the bottom line, right text and text drawable can change
 * later, and RemoteSubHolder is created only for the remote_sub_item layout.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteSubHolder;

public class RemoteSubItem implements Viewable {
    private boolean bottomLineFill;
    private final String tag;
    private final String title;
    private String rightText;
    private String explain;
    private boolean hideNext;
    private boolean copy;
    /**
     * Stays -1 unless the int-taking constructor or setTextLeftDrawable supplies a drawable
     * resource, so -1 marks that none was given.
     */
    private int textLeftDrawable = -1;

    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
    }

    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
    }

    /**
     * The only constructor that sets explain; a String last argument, including null, selects this
     * overload.
     */
    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext, String explain) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.explain = explain;
    }

    /**
     * The only constructor that sets copy; it differs from the previous overload only in its last
     * argument, so passing a boolean rather than a String decides whether copy or explain is
     * filled.
     */
    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText, boolean hideNext, boolean copy) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.hideNext = hideNext;
        this.copy = copy;
    }

    public RemoteSubItem(boolean bottomLineFill, String tag, String title, String rightText, int textLeftDrawable) {
        this.bottomLineFill = bottomLineFill;
        this.tag = tag;
        this.title = title;
        this.rightText = rightText;
        this.textLeftDrawable = textLeftDrawable;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_sub_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new RemoteSubHolder(v) : null;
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
}

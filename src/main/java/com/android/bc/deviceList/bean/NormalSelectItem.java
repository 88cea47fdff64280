/*
 * Holds the tag, title, description, selected state and clickable state of one selectable row
 * shown through the remote display dialog holder layout. Every field can be changed through a
 * setter, so the same item can be updated in place and bound again. The layout id doubles as the
 * view type, and ObtainViewHolderIfMatch returns a NormalSelectItemHolder only for that id.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.NormalSelectItemHolder;

/**
 * NormalSelectItem is a bean model class for {@link android.support.v7.widget.RecyclerView}'s item view with "icon, text" or "text, text".
 */

public class NormalSelectItem implements Viewable {

    /**
     * Caller-chosen key for telling rows apart; it is stored as given, with no uniqueness check.
     */
    private String mTag;
    private String mTitle;
    private String mDescription;

    private boolean mIsSelected;
    private boolean mIsClickable;

    /**
     * Shorter form for rows that can always be tapped: it sets mIsClickable to true.
     */
    public NormalSelectItem(String tag, String title, String description, boolean isSelected) {
        this.mTag = tag;
        this.mTitle = title;
        this.mDescription = description;
        this.mIsSelected = isSelected;
        this.mIsClickable = true;
    }

    public NormalSelectItem(String tag, String title, String description, boolean isSelected,
                            boolean isClickable) {
        this.mTag = tag;
        this.mTitle = title;
        this.mDescription = description;
        this.mIsSelected = isSelected;
        this.mIsClickable = isClickable;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_display_setting_dialog_recycler_holder_layout;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        // Null for any other layout id.
        return layoutID() == layoutID ? new NormalSelectItemHolder(view) : null;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    /**
     * Reports the flag set by the constructor or by setIsSelected; nothing here clears other items
     * when one is selected.
     */
    public boolean isIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public boolean isIsClickable() {
        return mIsClickable;
    }

    public void setIsClickable(boolean mIsClickable) {
        this.mIsClickable = mIsClickable;
    }
}

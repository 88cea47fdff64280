/*
 * Option row for a playback-type selection dialog, holding an image resource, display text, a tag
 * and a selected flag. The three class constants are tag values a caller can pass as tag. When
 * asked for the playback_select_type_dialog_item layout, it builds a holder together with a
 * delegate that writes back into this item's selected flag.
 */
package com.android.bc.deviceList.bean;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.SelectPlaybackTypeDialogItemHolder;

public class SelectPlaybackTypeDialogItem implements Viewable {
    public static final String HUMAN = "HUMAN_VIDEO";
    public static final String CAR = "CAR_VIDEO";
    public static final String OTHER_VIDEO = "OTHER_VIDEO";

    @DrawableRes private int mLeftImageRes;
    private String mContent;
    private boolean mIsSelected;
    private String mTag;

    public SelectPlaybackTypeDialogItem(String tag, @DrawableRes int leftImage, String content, boolean isSelected) {
        mLeftImageRes = leftImage;
        mContent = content;
        mIsSelected = isSelected;
        mTag = tag;
    }

    @Override
    public int layoutID() {
        return R.layout.playback_select_type_dialog_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        // The anonymous delegate closes over this item, so each onItemSelected call inverts
        // mIsSelected here: true becomes false and false becomes true.
        return layoutID() == layoutID ? new SelectPlaybackTypeDialogItemHolder(v, new SelectPlaybackTypeDialogItemHolder.SelectPlaybackTypeDialogItemHolderDelegate() {
            @Override
            public void onItemSelected() {
                mIsSelected = !mIsSelected;
            }
        })
                : null;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(int leftImageRes) {
        mLeftImageRes = leftImageRes;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public String getTag() {
        return mTag;
    }
}

/*
 * Card-row model with no setters: the constructor captures left and right image resources with
 * their visibility flags, a title, a left text colour resource and a tag. When the adapter's
 * layout ID matches remote_card_item_layout, ObtainViewHolderIfMatch builds a RemoteCardHolder for
 * the view; any other ID gets null, leaving the view for another item type.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.RemoteCardHolder;

public class RemoteCardItem implements Viewable {
    private final String mTag;

    private boolean mIsShowLeftImage;
    private int mLeftImageRes;
    private String mTitleString;

    private int mLeftTvColorRes;
    private int mRightImageRes;
    private boolean mIsShowRightImage;

    /**
     * Seven positional arguments include two same-typed pairs, the two show flags and the int
     * resources, so swapping leftImageRes with rightImageRes, or one boolean with the other, still
     * compiles.
     */
    public RemoteCardItem(boolean showLeftImage, int leftImageRes, String titleString, int leftTvColorRes, int rightImageRes, String tag, boolean showRightImage) {
        mIsShowLeftImage = showLeftImage;
        mLeftImageRes = leftImageRes;
        mTitleString = titleString;
        mLeftTvColorRes = leftTvColorRes;
        mRightImageRes = rightImageRes;
        mTag = tag;
        mIsShowRightImage = showRightImage;
    }

    @Override
    public int layoutID() {
        return R.layout.remote_card_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View v) {
        return layoutID() == layoutID ? new RemoteCardHolder(v) : null;
    }

    public String getTitleString() {
        return mTitleString;
    }

    public String getTag() {
        return mTag;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public boolean isShowLeftImage() {
        return mIsShowLeftImage;
    }

    public int getLeftTvColorRes() {
        return mLeftTvColorRes;
    }

    public int getRightImageRes() {
        return mRightImageRes;
    }

    public boolean isShowRightImage() {
        return mIsShowRightImage;
    }
}

/*
 * Holds the display state of one toggle row: an optional left image, a top and a bottom center
 * text, the toggle's selected state and its click listener. Which constructor is used decides
 * whether the left image is shown, and every field can be changed later through its setter.
 */
package com.android.bc.remoteConfig;

import android.view.View;

public class RemoteToggleItemData extends  BaseAdapterItemData{
    // left image
    private int mLeftImageRes;

    // if left image being gone
    private boolean mIsLeftImageGone;

    /**
     * Main text of the row; the bottom string is the secondary line.
     */
    private String mCenterTopString;

    private String mCenterBottomString;

    /**
     * Stored only; nothing in this class attaches it to a view.
     */
    private View.OnClickListener mToggleOnClickListener;

    /**
     * Current on/off state of the toggle; after construction only setIsSel changes it.
     */
    private boolean mIsSel;

    /**
     * Row with a visible left image taken from leftImageRes.
     */
    public RemoteToggleItemData(int leftImageRes, String centerTopString, String centerBottomString, boolean isSel, View.OnClickListener toggleOnClickListener) {
        mLeftImageRes = leftImageRes;
        mCenterTopString = centerTopString;
        mCenterBottomString = centerBottomString;
        mToggleOnClickListener = toggleOnClickListener;
        mIsSel = isSel;
        mIsLeftImageGone = false;
    }

    /**
     * Row without a left image: the resource is set to 0 and the image is flagged as gone.
     */
    public RemoteToggleItemData(String centerTopString, String centerBottomString, boolean isSel, View.OnClickListener toggleOnClickListener) {
        mLeftImageRes = 0;

        mCenterTopString = centerTopString;
        mCenterBottomString = centerBottomString;
        mToggleOnClickListener = toggleOnClickListener;
        mIsSel = isSel;
        mIsLeftImageGone = true;
    }

    /**
     * Single-line variant: like the image-less constructor but with an empty bottom string.
     */
    public RemoteToggleItemData(String mCenterTopString, boolean isSel, View.OnClickListener mToggleOnClickListener) {
        this.mLeftImageRes = 0;
        this.mCenterTopString = mCenterTopString;
        this.mCenterBottomString = "";
        this.mToggleOnClickListener = mToggleOnClickListener;
        mIsSel = isSel;
        this.mIsLeftImageGone = true;
    }

    public boolean isSel() {
        return mIsSel;
    }

    public void setIsSel(boolean sel) {
        mIsSel = sel;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(int leftImageRes) {
        mLeftImageRes = leftImageRes;
    }

    public String getCenterTopString() {
        return mCenterTopString;
    }

    public void setCenterTopString(String centerTopString) {
        mCenterTopString = centerTopString;
    }

    public String getCenterBottomString() {
        return mCenterBottomString;
    }

    public void setCenterBottomString(String centerBottomString) {
        mCenterBottomString = centerBottomString;
    }

    public View.OnClickListener getToggleOnClickListener() {
        return mToggleOnClickListener;
    }

    public void setToggleOnClickListener(View.OnClickListener toggleOnClickListener) {
        mToggleOnClickListener = toggleOnClickListener;
    }

    public boolean isLeftImageGone() {
        return mIsLeftImageGone;
    }

    public void setIsLeftImageGone(boolean leftImageGone) {
        mIsLeftImageGone = leftImageGone;
    }
}

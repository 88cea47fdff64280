/*
 * Carries the values for one row with a custom right image: two image resources, two centre texts
 * and a click listener. They are fixed at construction, since no setter exists, and the
 * row-binding code reads them back through the getters.
 */
package com.android.bc.remoteConfig;

import android.view.View;

/**
 * Row data with a left image, a top and bottom centre text and a custom image on the right.
 */
public class RemoteCustomRightItemData extends BaseAdapterItemData {
    private int mLeftImageRes;
    private boolean mIsLeftImageGone;
    private String mCenterTopString;
    private String mCenterBottomString;
    private int mRightImageRes;
    /**
     * No setter or constructor argument writes mIsLeftImageGone, so it keeps the false it was
     * given, and isLeftImageGone always reports the left image as shown.
     */
    private View.OnClickListener mOnItemClickListener;

    public RemoteCustomRightItemData(int leftImageRes, String centerTopString, String centerBottomString,
            int rightImageRes, View.OnClickListener onItemClickListener) {
        mLeftImageRes = leftImageRes;
        mIsLeftImageGone = false;
        mCenterTopString = centerTopString;
        mCenterBottomString = centerBottomString;
        mRightImageRes = rightImageRes;
        mOnItemClickListener = onItemClickListener;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public boolean isLeftImageGone() {
        return mIsLeftImageGone;
    }

    public String getCenterTopString() {
        return mCenterTopString;
    }

    public String getCenterBottomString() {
        return mCenterBottomString;
    }

    public int getRightImageRes() {
        return mRightImageRes;
    }

    public View.OnClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }
}

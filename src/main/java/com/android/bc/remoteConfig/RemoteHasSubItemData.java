/*
 * Adapter item data for a list row with an optional left image, two left text lines, right text
 * and a click listener for entering a sub-page. The two constructors differ only in the left
 * image. The text-only one sets image resource 0 and marks the image gone; the other takes a
 * resource and marks it shown. Each field has a setter, so a row can be changed in place. Left
 * padding starts false because neither constructor sets it.
 */
package com.android.bc.remoteConfig;

import android.view.View;

public class RemoteHasSubItemData extends BaseAdapterItemData {
    private int mLeftImageRes;
    private String mLeftTopString;
    private String mLeftBottomString;
    private View.OnClickListener mGoSubOnClickListener;
    private boolean mLeftPadding;
    private String mRightText;
    private boolean mIsLeftImageGone;

    /**
     * The listener passed here, whatever its parameter name, is stored as the go-sub listener.
     */
    public RemoteHasSubItemData(String leftTopString,
                                String leftBottomString,
                                String rightText,
                                View.OnClickListener toggleOnClickListener) {
        this.mLeftImageRes = 0;
        this.mLeftTopString = leftTopString;
        this.mLeftBottomString = leftBottomString;
        this.mGoSubOnClickListener = toggleOnClickListener;
        this.mRightText = rightText;
        mIsLeftImageGone = true;
    }

    /**
     * Marks the left image as shown. Hiding it later needs setIsLeftImageGone, since
     * setLeftImageRes does not touch the flag.
     */
    public RemoteHasSubItemData(int leftImageRes,
                                String leftTopString, String leftBottomString,
                                String rightText,
                                View.OnClickListener toggleOnClickListener) {
        this.mLeftImageRes = leftImageRes;
        this.mLeftTopString = leftTopString;
        this.mLeftBottomString = leftBottomString;
        this.mGoSubOnClickListener = toggleOnClickListener;
        this.mRightText = rightText;
        mIsLeftImageGone = false;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(int leftImageRes) {
        this.mLeftImageRes = leftImageRes;
    }

    public String getLeftTopString() {
        return mLeftTopString;
    }

    public void setLeftTopString(String leftTopString) {
        this.mLeftTopString = leftTopString;
    }

    public String getLeftBottomString() {
        return mLeftBottomString;
    }

    public void setLeftBottomString(String leftBottomString) {
        this.mLeftBottomString = leftBottomString;
    }

    public View.OnClickListener getGoSubOnClickListener() {
        return mGoSubOnClickListener;
    }

    public void setGoSubOnClickListener(View.OnClickListener goSubOnClickListener) {
        this.mGoSubOnClickListener = goSubOnClickListener;
    }

    public String getRightText() {
        return mRightText;
    }

    public void setRightText(String rightText) {
        this.mRightText = rightText;
    }

    /**
     * This flag is independent of the resource. A non-zero resource can still be marked gone, and
     * resource 0 can be marked shown.
     */
    public boolean isLeftImageGone() {
        return mIsLeftImageGone;
    }

    public void setIsLeftImageGone(boolean isLeftImageGone) {
        this.mIsLeftImageGone = isLeftImageGone;
    }

    /**
     * Returns false unless setLeftPadding was called with true.
     */
    public boolean hasLeftPadding() {
        return mLeftPadding;
    }

    public void setLeftPadding(boolean mLeftPadding) {
        this.mLeftPadding = mLeftPadding;
    }
}

/*
 * Holds the data for one settings list row: a title, right-hand text, a click listener for opening
 * a sub-page and, optionally, a left image with a description. The constructor chosen decides
 * whether the left image is shown, and the setters let the row change afterwards.
 */
package com.android.bc.remoteConfig;

import android.view.View;

public class SimpleItemData extends BaseAdapterItemData {

    /**
     * Stays 0 when the constructor without an image is used.
     */
    private int mLeftImageRes = 0;

    private String mLeftTopString;

    private String mRightText;

    private String mDescribeString;

    private boolean mIsLeftImageGone;

    private View.OnClickListener mGoSubOnClickListener;

    /**
     * Builds a text-only row. The left image is marked gone, and the description stays null.
     */
    public SimpleItemData(String leftTopString, String rightText, View.OnClickListener toggleOnClickListener) {
        super();
        mLeftTopString = leftTopString;
        mGoSubOnClickListener = toggleOnClickListener;
        mRightText = rightText;
        mIsLeftImageGone = true;
    }

    /**
     * Builds a row with a left image resource and a description line, and marks the image as
     * shown.
     */
    public SimpleItemData(int leftImageRes, String leftTopString, String describeString, String rightText, View.OnClickListener toggleOnClickListener) {
        super();
        mLeftImageRes = leftImageRes;
        mLeftTopString = leftTopString;
        mDescribeString = describeString;
        mGoSubOnClickListener = toggleOnClickListener;
        mRightText = rightText;
        mIsLeftImageGone = false;
    }

    public int getLeftImageRes() {
        return mLeftImageRes;
    }

    public void setLeftImageRes(int leftImageRes) {
        mLeftImageRes = leftImageRes;
    }

    public String getLeftTopString() {
        return mLeftTopString;
    }

    public void setLeftTopString(String leftTopString) {
        mLeftTopString = leftTopString;
    }

    public View.OnClickListener getGoSubOnClickListener() {
        return mGoSubOnClickListener;
    }

    public void setGoSubOnClickListener(View.OnClickListener goSubOnClickListener) {
        mGoSubOnClickListener = goSubOnClickListener;
    }


    public String getRightText() {
        return mRightText;
    }

    public void setRightText(String rightText) {
        mRightText = rightText;
    }

    /**
     * The visibility flag is kept apart from mLeftImageRes, so a row can keep its resource id
     * while its image is hidden.
     */
    public boolean isLeftImageGone() {
        return mIsLeftImageGone;
    }

    public void setIsLeftImageGone(boolean isLeftImageGone) {
        mIsLeftImageGone = isLeftImageGone;
    }

    public String getDescribeString() {
        return mDescribeString;
    }

    public void setDescribeString(String describeString) {
        mDescribeString = describeString;
    }
}

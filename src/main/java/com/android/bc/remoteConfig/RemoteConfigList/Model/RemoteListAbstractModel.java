/*
 * Shared fields of every remote config list row: a holder type, a title and whether the row is the
 * last one.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Model;

public class RemoteListAbstractModel {
    /**
     * Holder type values; each subclass constructor sets its own type.
     */
    public static final int REMOTE_NORMAL_HOLDER = 0;
    public static final int REMOTE_SWITCH_HOLDER = 1;
    public static final int REMOTE_BLANK_HOLDER = 2;

    private int mHolderType;
    private String mTitle;
    private boolean mIsBottomItem;

    public int getHolderType() {
        return mHolderType;
    }

    public void setHolderType(int holderType) {
        mHolderType = holderType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * When true, the holders hide the row's bottom divider.
     */
    public boolean isIsBottomItem() {
        return mIsBottomItem;
    }

    public void setIsBottomItem(boolean isBottomItem) {
        mIsBottomItem = isBottomItem;
    }
}

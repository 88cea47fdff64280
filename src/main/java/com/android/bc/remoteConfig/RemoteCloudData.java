/*
 * Holds the data for one cloud row: a key, an icon resource, a title, a subtitle and a click
 * listener. The constructor sets them all once, and there are no setters; the code that binds the
 * row reads them through the getters.
 */
package com.android.bc.remoteConfig;

import android.view.View;

/**
 * Row data for the cloud storage row of the settings list.
 */
public class RemoteCloudData extends BaseAdapterItemData {
    private String mItemKey;
    private int mCloudIconRes;
    private String mTitle;
    private String mSubtitle;
    /**
     * Stored exactly as given, with no null check, so a null listener reaches whoever binds the
     * row.
     */
    private View.OnClickListener mListener;

    public RemoteCloudData(String itemKey, int cloudIconRes, String title, String subtitle,
                           View.OnClickListener listener) {
        mItemKey = itemKey;
        mCloudIconRes = cloudIconRes;
        mTitle = title;
        mSubtitle = subtitle;
        mListener = listener;
    }

    public int getCloudIconRes() {
        return mCloudIconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }
}

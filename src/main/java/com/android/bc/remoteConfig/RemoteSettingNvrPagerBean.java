/*
 * Holds the state of one pager page: its display mode, its list rows and the two listeners the
 * page view needs. RemoteSettingNvrViewPagerAdapter keeps a list of these and reads them in
 * instantiateItem to rebind each page. A new bean starts in LOADING_MODE.
 */
package com.android.bc.remoteConfig;

import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class RemoteSettingNvrPagerBean {

    /**
     * Matched by the switch in RemoteSettingNvrMainItemView.notifyView; any other value leaves the
     * page unchanged.
     */
    public final static int LOADING_MODE = 0;
    public final static int RETRY_MODE = 1;
    public final static int LOAD_SUCCESSFULLY_MODE = 2;
    public final static int CLEAN_MODE = 3;

    /**
     * Stored by reference, so a caller that later changes its list changes this bean's rows; null
     * until setItemList is called.
     */
    private ArrayList<Viewable> mItemList;
    private int mMode = LOADING_MODE;
    /**
     * Both listeners are attached to the page view again each time the adapter instantiates it.
     */
    private BCRemoteRecyclerAdapter.OnItemEventListener mEventListener;
    private RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate mRetryButtonListener;

    public ArrayList<Viewable> getItemList() {
        return mItemList;
    }

    public void setItemList(ArrayList<Viewable> itemList) {
        mItemList = itemList;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public BCRemoteRecyclerAdapter.OnItemEventListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(BCRemoteRecyclerAdapter.OnItemEventListener eventListener) {
        mEventListener = eventListener;
    }


    public RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate getRetryButtonListener() {
        return mRetryButtonListener;
    }

    public void setRetryButtonListener(RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate retryButtonListener) {
        mRetryButtonListener = retryButtonListener;
    }
}

/*
 * Lets the user pick which channel of the current device to edit. iniData fills the page's string
 * list with the device's sorted channel names and marks the row whose channel id matches the edit
 * channel. A tap stores that channel as the edit channel in GlobalAppManager and goes back to the
 * previous page.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.util.ArrayList;

/**
 * Device channel selection page
 */

public class RemoteChannelSelFragment extends RemotePositionSelBaseFragment  implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "RemoteChannelSelFragment";
    /**
     * Kept in the same order as the names in mStringList, so a clicked row position indexes
     * straight into this list.
     */
    private ArrayList<Channel> mChannelList; //Channel list
    private Device mConfigDevice;
    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        mSelectChannel = getEditChannel();
        mConfigDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Both the edit channel and the current device must be non-null. Otherwise the page is
        // left unfilled and only an error is logged.
        if (mSelectChannel != null && null != mConfigDevice) {
            if (null == mStringList) {
                Log.e(TAG, "(iniData) --- mStringList is null");
            } else {
                mStringList.clear();
                mChannelList = mConfigDevice.getChannelListSorted();
                // Stays -1 when no channel id matches the edit channel, and that -1 is what
                // refreshListData receives.
                mSelIndex = -1;
                Channel channel;
                for (int i = 0; i <mChannelList.size(); i++) {
                    channel = mChannelList.get(i);
                    mStringList.add(channel.getChannelName());
                    if (mSelectChannel.getChannelId() == channel.getChannelId()) {
                        mSelIndex = i;
                    }
                }
                mPage.getNavigationBar().setTitle(R.string.remote_config_channel_choose_page_title);
                mPage.refreshListData(mStringList, mSelIndex);
            }
        } else {
            Log.e(TAG, "(iniData) --- null == mSelChannel or null == editDevice");
        }
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {

        // Needs iniData to have filled mChannelList first, since the position follows that list's
        // order.
        Channel selChannel = mChannelList.get(position);
        if (null == selChannel) {
            Log.e(TAG, "(listItemClick) --- selChannel is null");
        } else {
            if (selChannel.getChannelId() != mSelectChannel.getChannelId()) {
                // A clone is taken only when a different channel is picked. Picking the current
                // one keeps the existing object, and either way it becomes the edit channel.
                mSelectChannel = (Channel) selChannel.clone();
            }
            GlobalAppManager.getInstance().setEditChannel(mSelectChannel);
            mPage.refreshSel(position);
            leftClick();
        }
    }


}

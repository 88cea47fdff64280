/*
 * Shows one FTP-upload toggle per channel of the current device and sends each toggle change to
 * that channel. Loading asks every channel with video for its FTP task info and counts replies
 * down in mRemainCount, while channels with lost video are added at once as disabled rows. When
 * every channel is counted, show sorts the rows and hands them to the adapter. Row tags hold the
 * channel's position in the sorted channel list, which is how toggle events and failed replies
 * find their channel or row again. A failed or timed-out set restores the row to the channel's
 * stored enable state.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class SetFtpChannelFragment extends TempBaseLoadingFragment {

    /**
     * Rows are added from the device's queue and from callbacks; each add and the counter update
     * in show happen under a lock on this list.
     */
    private ArrayList<ToggleItem> mList = new ArrayList<>();
    /**
     * Channels still to be added: set to the channel count before any request goes out, then
     * decremented by show once per added row.
     */
    private int mRemainCount;
    private RecyclerView mRecycler;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private Device mDevice;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.set_ftp_channel_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        mRecyclerAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean isTrue, Bundle bundle) {
                reportEvent("RemoteConfig    ", isTrue ? "remoteFtpUploadTurnOn" : "remoteFtpUploadTurnOff");
                // The tag is the channel's position in the sorted list, so it is parsed back to
                // fetch that channel.
                final Channel ch = mDevice.getChannelListSorted().get(Integer.valueOf(tag));
                toggleFtp(ch, isTrue);
            }
        });
        mRecycler.setAdapter(mRecyclerAdapter);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_system_section_ftp_item_label;
    }


    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void callGetDataOnEnterPage() {
        mList.clear();
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);

        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        setLoadMode(0);

        // The get callback is registered for all channels before any request is sent, so no reply
        // arrives unhandled.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_FTPTASK, mGetTaskDelegate);

        mDevice.post(new Runnable() {
            @Override
            public void run() {
                // If the device cannot be opened, the task stops here.
                if (!openDeviceAndRefreshUIBeforeGet(mDevice))
                    return;

                synchronized (mList) {
                    mRemainCount = mDevice.getChannelCount();
                }
                for (int i = 0; i < mDevice.getChannelCount(); i++) {
                    Channel ch = mDevice.getChannelAtIndexUnsorted(i);
                    // Channels with lost video get no request; they are shown disabled and off,
                    // and they count toward the total at once.
                    if (ch.getIsVideoLostFromSDK()) {
                        ToggleItem item = new ToggleItem("" + mDevice.getChannelListSorted().indexOf(ch), ch.getChannelName()
                                + "(" + Utility.getResString(R.string.player_views_channel_selection_page_video_loss_state) + ")",
                                false, false);
                        item.setDisabled(true);
                        synchronized (mList) {
                            mList.add(item);
                            show();
                        }
                    } else {
                        ch.remoteGetFtpTaskInfoJni();
                    }
                }
            }
        });
    }

    /**
     * Must be called while holding the mList lock. When the last channel is counted, the page
     * leaves loading mode, sorts the rows, fills the last row's bottom line, and loads the list on
     * the UI thread.
     */
    private void show() {
        if (--mRemainCount == 0) {
            setLoadMode(1);
            Collections.sort(mList);

            ToggleItem item = mList.get(mList.size() - 1);
            item.setBottomLineFill(true);

            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerAdapter.loadData(mList);
                }
            });
        }
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_FTPTASK);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /**
     * Each reply adds its channel with the current FTP enable state; a failed or timed-out reply
     * sets load mode -1 and adds no row.
     */
    ICallbackDelegate mGetTaskDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int msgSeq) {
            Channel ch = (Channel) callbackObj;
            synchronized (mList) {
                mList.add(new ToggleItem("" + mDevice.getChannelListSorted().indexOf(ch), ch.getChannelName(),
                        ch.getFtpTaskInfoBean().getIsEnable(), false));
                show();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int msgSeq) {
            SetFtpChannelFragment.this.setLoadMode(-1);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msgSeq) {
            SetFtpChannelFragment.this.setLoadMode(-1);
        }
    };

    /**
     * The toggle already shows the new state, so this only sends it with the channel's existing
     * timetable; a failed open resets the row. Without task info there is nothing to send, so the
     * row is reset at once.
     */
    private void toggleFtp(final Channel ch, final boolean target) {
        if (ch.getFtpTaskInfoBean() == null) {
            toggleFtpFailed(ch);
            return;
        }
        mDevice.post(new Runnable() {
            @Override
            public void run() {
                if (openDeviceAndRefreshUIBeforeSet(mDevice))
                    ch.remoteSetFtpTaskInfoJni(target, ch.getFtpTaskInfoBean().getTimeTable());
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleFtpFailed(ch);
                        }
                    });
                }
            }
        });
        // Registered after the post and for all channels, so replies from any channel reach
        // mSetTaskDelegate.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK, mSetTaskDelegate);
    }

    /**
     * Success needs no UI change because the toggle already reflects the new state.
     */
    ICallbackDelegate mSetTaskDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int msgSeq) {

        }

        @Override
        public void failCallback(Object callbackObj, int msgSeq) {
            toggleFtpFailed(callbackObj);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msgSeq) {
            toggleFtpFailed(callbackObj);
        }
    };

    /**
     * Finds the row whose tag equals the channel's sorted position, sets its toggle back to the
     * enable state stored in the channel's task info, and redraws the list.
     */
    private void toggleFtpFailed(Object callbackObj) {
        Channel ch = (Channel) callbackObj;
        final int index = mDevice.getChannelListSorted().indexOf(ch);
        for (Viewable v : mList) {
            ToggleItem toggleItem = (ToggleItem) v;
            if (Integer.valueOf(toggleItem.getTag()) == index) {
                toggleItem.setIsToggled(ch.getFtpTaskInfoBean().getIsEnable());
                mRecyclerAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}

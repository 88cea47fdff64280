package com.android.bc.player;

import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.realplay.PreviewController;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 1.do common playerController events.
 * 2.do base playerController events.
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider, NetworkChangeReceiver.NetworkObserver, PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate, ModeChangeListener {
    private static String TAG = "BCPlayerFragment";

    private BCPlayerController mPlayerController;
    private PreviewController mPreviewController;
    private PlaybackController mPlaybackController;
    private IPlayerChannelsController mCurrentChannelsController;
    private PlayerLandscapeLayoutController mLandscapeController;
    private BCPlayerBar mPlayerBar;
    private BCPlayerNavigatorBar mNavigatorBar;

    private ArrayList<Channel> mControlChannels = new ArrayList<>();
    private final PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private final PreviewObserver mPreviewObserver = new PreviewObserver();
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private final ChannelTalkStateObserver mChannelTalkStateObserver = new PlayerTalkStateObserver();
    private final BatteryLowDelegate mLowBatteryDelegate = new BatteryLowDelegate();
    private final MobileInfoListener mMobileInfoListener = new MobileInfoListener();
    private Channel mNeedSelectChannel;
    private LinearLayout mPreviewTipsLayout;
    private boolean mIsLandscape = false;
    private PipPopupWindow mMoreButtonPopupWindow;


    private TextView mNetworkErrorTip;

    private Handler mUIHandler;
    /*
     * Delays reloading the players while pages are changing
     */
    private Runnable mPageChangeRunnable;

    private UpdatePreviewListFragmentDelegate mUpdatePreviewListFragmentDelegate;
    private static boolean mIsSoundOn = false;
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private ICallbackDelegate mE1Up = new E1UpgradeCallback();
    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();
    @Override
    public void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE oldLiveMode, PLAYER_MODE.LIVE_SUB_MODE newLiveMode)
    {
        // Stored before forwarding, so the stored mode is already updated when the preview
        // controller handles the change.
        mLiveMode = newLiveMode;
        mPreviewController.onLiveModeChanged(oldLiveMode,newLiveMode);
    }

    @Override
    protected void onFragmentVisible() {
        Log.d(getClass().getName(), "fortest (onFragmentVisible) --- ");
        super.onFragmentVisible();
        // Runs after 500 ms and re-checks isVisible(), because the fragment may have been hidden
        // again in the meantime.
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    mPlayerController.setPlayerVisible(View.VISIBLE);
                    if (getCurrentChannel() != null && getCurrentChannel().isSupportTimeLapse()) {
                        // The red dot shows until the "TIME_LAPSE_RED_DOT_SHOWN" preference is set
                        // to true.
                        boolean isShowNewDot = !(boolean)Utility.getShareFileData(GlobalApplication.getInstance(), "TIME_LAPSE_RED_DOT_SHOWN", false);
                        mNavigatorBar.setSettingsShowRedDot(isShowNewDot, true);
                    }
                }
            }
        }, 500);

        GlobalApplication.getInstance().addNetworkObserver(this);
        // Must run before reloadControlChannels so that unbound base station channels are already
        // deselected when the selection list is read.
        filterBaseUnbind();
        mPlayerController.updateAllCells();
        if (getIsInLandscape()) {
            mLandscapeController.updateViews();
        }
        mPlayerBar.showBitrateBar();
        mPlayerBar.updateBarState();
        mNavigatorBar.updateNavigatorTitle();
        TimeoutMonitor.getInstance().registerListener(mDeviceTimeoutListener);
        reloadControlChannels();

        // The tips show once, only when more than one channel is present. The flag is cleared only
        // when they are shown, so a first visit with a single channel leaves them pending.
        boolean isFirstTime = (boolean) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", true);
        if (isFirstTime && 1 < getChannels().size()) {
            mPreviewTipsLayout.setVisibility(View.VISIBLE);
            Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", false);
        } else {
            mPreviewTipsLayout.setVisibility(View.GONE);
        }

        for (Channel channel : mControlChannels) {
            channel.setLastSteamType(channel.getStreamType());
        }

        // Called after the reload so cell indexes match the new channel list.
        refreshAlarmStatus();

        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(mControlChannels);
        List<Device> devicelist = new ArrayList<>(devices);
        // Closes battery devices other than those backing the control channels.
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(devicelist);
        GlobalApplication.getInstance().acquireWakeLock();

        refreshNetWorkTipState();

        // Paired with unregisterView in onFragmentInVisible.
        CellularDataReminder.getInstance().registerView(mPlayerController.getContentView(), new CellularDataReminder.ReminderListener() {
            @Override
            public void onBlankClicked() {
                mLandscapeController.onCellClick(false);
            }

            @Override
            public void onStartClicked() {
                mCurrentChannelsController.onBtnPlayClicked(true);
            }

            @Override
            public void onRemind() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // These registrations are undone in onFragmentInVisible using the same delegate instances;
        // the final fields keep the add and remove sides matched.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);

        setIsLandscapeOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     *  Deselects the base station channels that are not bound to the base.
     */
    private void filterBaseUnbind() {
        // Only base station devices are affected. Their channels that are not bound to the base
        // get selection flag 0, and every other channel is left untouched.
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : deviceList) {
            if (device.getIsBaseStationDevice()){
                for (Channel channel : device.getChannelListSorted()) {
                    if (!channel.getIsBaseBindingChannel()) {
                        channel.setIsSelected(0);
                    }
                }
            }
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        Log.d(TAG, " fortest ---(onFragmentInVisible)");

        mPlayerController.setPlayerVisible(View.GONE);

        mPreviewController.closeAllChannels();
        mPlaybackController.closePlaybackAction();

        mPlayerBar.hideBitrateBar();
        // Balances acquireWakeLock in onFragmentVisible.
        GlobalApplication.getInstance().releaseWakeLock();
        refreshAlarmStatus();
        GlobalApplication.getInstance().removeNetworkObserver(this);
        // Detaches observers while hidden. The next onFragmentVisible re-attaches them through
        // reloadControlChannels.
        deleteChannelObservers();

        CellularDataReminder.getInstance().unregisterView(mPlayerController.getContentView());
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);

        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
    }

    private void refreshAlarmStatus() {
        if (mControlChannels != null) {
            for (int i = 0; i < mControlChannels.size(); i++) {
                mPlayerController.updateCellAlarmStatus(i);
            }
        }
    }

    public Boolean getIsLandscape() {
        return mIsLandscape;
    }

    public void setIsLandscapeOrientation(Boolean isLandscape) {
        mIsLandscape = isLandscape;

        if (isLandscape) {
            // The mask and value are both FULLSCREEN in landscape. In portrait the value 0 clears
            // the flag under the same mask.
            getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                0);
        }

        // These members may still be null if orientation is set before the views are built.
        if (mPlayerController != null) {
            mPlayerController.setIsLandscapeOrientation(isLandscape);
        }

        if (mNavigatorBar != null ) {
            mNavigatorBar.setVisible(!isLandscape);
        }

        if (mLandscapeController != null) {
            mLandscapeController.onOrientationChanged(isLandscape);
        }

        if (mPlayerBar != null) {
            mPlayerBar.onOrientationChanged(isLandscape);
        }

        if (mMoreButtonPopupWindow != null) {
            mMoreButtonPopupWindow.dismiss();
        }

        // Landscape always hides the network error tip, so it is re-evaluated here.
        refreshNetWorkTipState();
        mPlayerBar.setTopPanelVisible(isLandscape ? false : true);

        // Only the playback controller receives orientation; it applies only while playback is the
        // active controller.
        if (mCurrentChannelsController == mPlaybackController) {
            mPlaybackController.setOrientation(mIsLandscape);
        }
    }

    public void gotoChannelSelectFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Mode 0 makes reloadControlChannels read the preview selection rather than the alarm
            // selection.
            GlobalApplication.getInstance().setPreviewPlayerMode(0);

            gotoLive();
            SelectChannelFragment channelSelectFragment = new SelectChannelFragment();
            channelSelectFragment.setSelectChannelFragmentDelegate(new SelectChannelFragment.SelectChannelFragmentDelegate() {
                @Override
                public void onSave() {
                    if (mUpdatePreviewListFragmentDelegate != null) {
                        mUpdatePreviewListFragmentDelegate.updateChannelList();
                    }
                }

            });
            goToSubFragment(channelSelectFragment);
        }
    }

    /**
     * Rebuilds the control channel list from one of three sources. A "playbackBase" argument gives
     * just mNeedSelectChannel, preview player mode 1 gives the alarm selection, and anything else
     * gives the preview selection. If the source returns null, the current list, observers and
     * selection stay as they were.
     */
    private void reloadControlChannels() {
        Channel oldSelectedChannel = getCurrentChannel();
        List<Channel> channels;
        if (getArguments() != null && getArguments().getBoolean("playbackBase")) {
            channels = new ArrayList<>();
            channels.add(mNeedSelectChannel);
        } else if (1 == GlobalApplication.getInstance().getPreviewPlayerMode()) {
            channels = GlobalAppManager.getInstance().getAlarmSelChannels();
        } else {
            channels = GlobalAppManager.getInstance().getPreviewSelChannels();
        }

        if (null == channels) {
            Log.e(TAG, "(reloadControlChannels) --- channels is nulll");
            return;
        }

        // Compared before the list is replaced, so it measures the old list against the new one.
        boolean channelSizeChange = mControlChannels.size() != channels.size();
        // Observers must be taken off the old channels and devices before the list is swapped;
        // otherwise channels that are no longer shown keep notifying this fragment.
        deleteChannelObservers();
        mControlChannels = new ArrayList<>(channels);
        addChannelObservers();

        // An explicitly requested channel wins over the one saved in shared preferences.
        Channel needSelectChannel = mNeedSelectChannel;
        if (null == needSelectChannel) {
            needSelectChannel = getSavedSelectedChannel();
        }
        if (null != needSelectChannel) {
            int needSelectChannelIndex = mControlChannels.indexOf(needSelectChannel);
            mPlayerController.selectCellAtIndex(needSelectChannelIndex);
        }

        // mNeedSelectChannel is used once and then cleared, so later reloads fall back to the
        // saved selection. IPC devices are also forced into single-screen mode.
        if (null != mNeedSelectChannel) {
            Device needSelectedDevice = mNeedSelectChannel.getDevice();
            if (null != needSelectedDevice && needSelectedDevice.getIsIPCDevice()) {
                setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
            }
            mNeedSelectChannel = null;
        }

        Channel newSelectedChannel = getCurrentChannel();
        if (null != newSelectedChannel && !newSelectedChannel.equals(oldSelectedChannel)) {
            onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
            Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 1");

        }

        // A size change rebuilds the player views and may lower the screen mode. Otherwise only
        // the visible set is refreshed.
        if (channelSizeChange) {
            onChannelsCountChanged(mControlChannels.size());
        } else {
            onVisibleChannelsChanged();
        }

        // The count and visibility handlers above can move the selected cell, so the selection is
        // compared a second time and a further change is reported against what was last announced.
        Channel currentChannel = getCurrentChannel();
        Channel lastSelectedChannel = newSelectedChannel;
        newSelectedChannel = currentChannel;

        if (lastSelectedChannel == null) {
            if (oldSelectedChannel != null) {
                onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
                Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 2");
            }
        } else if (!newSelectedChannel.equals(lastSelectedChannel)) {
            onSelectedChannelChanged(lastSelectedChannel, newSelectedChannel);
            Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 1");
        }
    }

    private void addChannelObservers() {
        for (Channel channel : mControlChannels) {
            channel.addObserver(mPreviewObserver);
            channel.addObserver(mPlaybackObserver);
            channel.addObserver(mChannelTalkStateObserver);
        }
        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(mControlChannels);
        for (Device device : devices) {
            device.addObserver(mDeviceObserver);
        }
    }

    private void deleteChannelObservers() {
        for (Channel channel : mControlChannels) {
            channel.deleteObserver(mPreviewObserver);
            channel.deleteObserver(mPlaybackObserver);
            channel.deleteObserver(mChannelTalkStateObserver);
        }
        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(mControlChannels);
        for (Device device : devices) {
            device.deleteObserver(mDeviceObserver);
        }
    }

    /**
     * Only ever lowers the screen mode to fit the channel count and never raises it. For example,
     * 3 channels in NINE or SIXTEEN become FOUR, 6 channels in SIXTEEN become NINE, 1 or 0
     * channels always become ONE, and more than 9 leaves any mode unchanged.
     */
    private void onChannelsCountChanged(int newChannelSize) {
        mPlayerController.reloadPlayerViews();

        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        if (newChannelSize <=1) {
            if (PLAYER_DEF.SCREEN_MODE.ONE != currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
            }
        } else if (newChannelSize <= 4) {
            if (PLAYER_DEF.SCREEN_MODE.NINE == currentMode || PLAYER_DEF.SCREEN_MODE.SIXTEEN == currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
            }
        } else if (newChannelSize <= 9) {
            if (PLAYER_DEF.SCREEN_MODE.SIXTEEN == currentMode) {
                mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
            }
        }

        mLandscapeController.onChannelCountChanged(newChannelSize);
    }

    private void onVisibleChannelsChanged() {
        Log.d(TAG, "(onVisibleChannelsChanged) --- ");
        mCurrentChannelsController.onVisibleChannelsChanged();
        HashSet<Device> deviceSet = new HashSet<>();
        List<Channel> channelList = getVisibleChannels();
        if (channelList != null && channelList.size() > 0) {
            for(Channel channel : channelList) {
                if (channel != null) {
                    Device tempDevice = channel.getDevice();
                    if (tempDevice != null) {
                        deviceSet.add(tempDevice);
                    }
                }
            }
        }
        List<Device> deviceLists = new ArrayList<>(deviceSet);
        // Closes battery devices that back none of the visible channels; null channels and
        // channels without a device are ignored.
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(deviceLists);


    }

    /**
     * Keeps the selection on the shown page. With 4 cells per page, page 2 covers indexes 8 to 11;
     * a selection at 3 moves to 8, while 9 stays. Listeners are notified only when the channel at
     * the selection actually differs.
     */
    private void onVisiblePlayerCellsChanged(int newPageIndex) {
        int cellsCountPerPage = getCellsCountPerPage();
        int selectIndex = mPlayerController.getSelectedCellIndex();
        Channel oldChannel = getChannelAtIndex(selectIndex);
        if (selectIndex < newPageIndex * cellsCountPerPage || selectIndex >= (newPageIndex+1) * cellsCountPerPage) {
            selectIndex = newPageIndex*cellsCountPerPage;
            mPlayerController.selectCellAtIndex(selectIndex);
        }
        Channel newChannel = getChannelAtIndex(selectIndex);
        if (null != newChannel && !newChannel.equals(oldChannel)) {
            onVisibleChannelsChanged();
            onSelectedChannelChanged(oldChannel, newChannel);
        }
    }

    private void onSelectedChannelChanged(Channel oldChannel, Channel newChannel) {
        Log.d(TAG, "(onSelectedChannelChanged) --- ");
        saveSelectedChannel(newChannel);
        mCurrentChannelsController.onSelectedChannelChanged(oldChannel, newChannel);

        if(mCurrentChannelsController == mPreviewController) {
            mConsolePreviewFragment.reloadMenus();
        }

        // Re-applies the shared sound state to the newly selected channel. mIsSoundOn is static,
        // so it persists across fragment instances.
        setIsSoundOn(mIsSoundOn);
        mPlayerBar.updateBarState();
        mNavigatorBar.updateNavigatorTitle();
        if (getIsLandscape()) {
            mLandscapeController.updateCameraName();
            mLandscapeController.updateViews();
        }

        if (getIsWorkingForPlayback() && getIsLandscape()) {
            // Clears the HDD error shown on the previously selected cell.
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(oldChannel), false, false, "");
            mLandscapeController.initFileTableLayoutManager();
        }

        checkSdCardAndShowTips();

        if (null != mUpdatePreviewListFragmentDelegate) {
            mUpdatePreviewListFragmentDelegate.updatePreviewListFragmentSoundState(mControlChannels.indexOf(newChannel), isSoundOn());
        }
    }

    private void saveSelectedChannel(Channel channel) {
        if (channel != null) {
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", channel.getDeviceId());
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", channel.getChannelId());
        }
    }

    /**
     * -1 is the "nothing saved" value; both the device id and the channel id must be present to
     * look up a channel.
     */
    private Channel getSavedSelectedChannel() {
        Integer deviceId = (Integer) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
        Integer channelId = (Integer) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", -1);
        if (null != deviceId && null != channelId && -1 != deviceId && -1 != channelId) {
            return GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(deviceId, channelId);
        }
        return null;
    }

    /**
     * Debounces page swipes: each call cancels the pending reload, so only the last page change
     * within 500 ms reloads the players.
     */
    private void onSelectedPageChanged(final int fromIndex, final int toIndex) {
        if (null != mPageChangeRunnable) {
            mUIHandler.removeCallbacks(mPageChangeRunnable);
        }
        mPageChangeRunnable = new Runnable() {
            @Override
            public void run() {
                onVisiblePlayerCellsChanged(toIndex);
            }
        };
        mUIHandler.postDelayed(mPageChangeRunnable, 500);
    }

    private void oneScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE oldScreenMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.ONE != oldScreenMode) {
            setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
    }

    private void fourScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE oldScreenMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.FOUR != oldScreenMode) {
            setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
        }
    }

    private void nineScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE oldScreenMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.NINE != oldScreenMode) {
            setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
        }
    }

    private void sixteenScreenModeAction() {
        PLAYER_DEF.SCREEN_MODE oldScreenMode = getScreenMode();
        if (PLAYER_DEF.SCREEN_MODE.SIXTEEN != oldScreenMode) {
            setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
        }
    }

    /**
     * The tip shows only in portrait with no network of any type.
     */
    private void refreshNetWorkTipState() {

        BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
        boolean hasNetwork = BC_NET_TYPE.BCSDK_NET_TYPE_NONE != netType;
        if (hasNetwork || mIsLandscape) {
            mNetworkErrorTip.setVisibility(View.GONE);
        } else {
            mNetworkErrorTip.setVisibility(View.VISIBLE);
        }
    }

}

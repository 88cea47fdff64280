package com.android.bc.player;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.NormalDialogControl;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelTalkStateObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsoleDownloadFragment;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.realplay.PreviewController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the Player page.
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver, PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener {
    private static final String TIME_LAPSE_RED_DOT_CLICKED = "TIME_LAPSE_RED_DOT_SHOWN";
    private static String TAG = "BCPlayerFragment";
    public static final String OPEN_PLAYBACK_RIGHT_NOW = "OPEN_PLAYBACK_RIGHT_NOW";
    public static final int PAGE_CHANGED_DELAY = 500;

    private final PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private final PreviewObserver mPreviewObserver = new PreviewObserver();
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private final ChannelTalkStateObserver mChannelTalkStateObserver = new PlayerTalkStateObserver();
    private final BaseChannelStatusObserver mBaseChannelStatusObserver = new BaseChannelStatusObserver();
    private final BatteryLowDelegate mLowBatteryDelegate = new BatteryLowDelegate();
    private final MobileInfoListener mMobileInfoListener = new MobileInfoListener();

    public static final int FROM_PREVIEW_LIST_FRAGMENT = -1;
    /**
     * Static, so the value is shared by every instance and outlives this fragment.
     */
    private static boolean mIsSoundOn = false;

    private BCPlayerController mPlayerController;
    private BCPlayerBar mPlayerBar;
    private BCPlayerNavigatorBar mNavigatorBar;

    private LinearLayout mPreviewTipsLayout;

    private ArrayList<Channel> mControlChannels = new ArrayList<Channel>();
    private boolean mIsLandscape = false;
    private boolean mE1DialogShowing;
    private boolean mIsUnsafeDialogAlreadyShown = false;
    private TextView mNetworkErrorTip;

    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private PLAYER_MODE.PLAYBACK_SUB_MODE mPlaybackMode = PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;

    private PlaybackController mPlaybackController;
    private PreviewController mPreviewController;
    private PlayerStreamTip mPlayerStreamTip;

    private ProgressDialog mProgressDialog;

    private BCSeekBar mPlayerProgressBar;

    private NormalDialogControl mNormalDialogControl;

    private BCCaptureController mCaptureController;

    private PipPopupWindow mMoreButtonPopupWindow;

    private View mPlayerDivider;

    private View mBlackColorMask;
    private PopupWindow mProgressPopupWindow;

    private Bitmap mHddErrorTipBitmap;

    private GoAlarmLiveListener mAlarmLiveListener;

    private UpdatePreviewListFragmentDelegate mUpdatePreviewListFragmentDelegate;

    private RelativeLayout mScreenTouchBlockMask;
    private RelativeLayout mPipScreenTouchBlockMask;
    private ConsolePreviewFragment.GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;

    private BCAudioPlayer mAudioPlayer;

    private PlayerOnlineTimeTip mTipView;
    private PlayerLandscapeLayoutController mLandscapeController;

    private boolean mIsControlSoundByUser;
    private boolean mIsSoundOpenBeforeTalk;

    public interface UpdatePreviewListFragmentDelegate {
        public void updateChannelList();

        public void updatePreviewListFragmentSoundState(int pos, boolean isOpen);

        void disallowCloseDevice();
    }

    private Runnable mPageChangeRunnable;

    private PLAYER_DEF.SCREEN_MODE mScreenModeBeforeFullScreen;

    private IPlayerChannelsController mCurrentChannelsController;

    private Channel mNeedSelectChannel;

    private ICallbackDelegate mRecordCallbackDelegate;
    private Handler mUIHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be found first, because listeners, controllers and the console setup use
        // them. initConsoleFragment reads mNavigatorBar.
        findViews();
        setListener();
        initController();
        initConsoleFragment();

        reportEvent("enterPlayer");

        uploadUserStatus();
    }

    private void uploadUserStatus() {
        // Runs the usage upload at most once. The flag is saved only after a successful week
        // check, so until then every entry to the player repeats the check.
        boolean isUploaded = (boolean) Utility.getShareFileData(this.getActivity()
                        , "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", false);
        if (!isUploaded) {
            long startTime = (long) Utility.getShareFileData(this.getActivity(), "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
            // A stored time of 0 means no first-add time was recorded, so nothing is uploaded and
            // the flag stays unset.
            if (startTime > 0) {
                // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The long
                // suffix keeps the arithmetic in long, and it is compared against an elapsed time
                // that is already long.
                boolean isOverAWeek = (System.currentTimeMillis() - startTime) > 7 * 24 * 60 * 60 * 1000L;
                if (isOverAWeek) {
                    realUploadUse();
                    Utility.setShareFileData(this.getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", true);
                }
            }
        }
    }

    private void realUploadUse() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        int ipcCount = 0;
        int nvrCount = 0;
        int batteryCount = 0;
        int powerCount = 0;
        // Each device lands in exactly one of battery/power and one of IPC/NVR, so each pair of
        // counts sums to the list size.
        for (Device device : deviceList) {
            if (device.isBatteryDevice()) {
                batteryCount++;
            } else {
                powerCount++;
            }
            if (device.getIsIPCDevice()) {
                ipcCount++;
            } else {
                nvrCount++;
            }
        }
        // Mixed IPC and NVR lists report only the "both" event. The switch below folds four or
        // more IPCs into the last bucket. An empty device list reports nothing in either group.
        if (ipcCount > 0 && nvrCount > 0) {
            reportEvent("DeviceList", "bothIPCAndNVRInOneWeek");
        } else if (ipcCount > 0) {
            switch (ipcCount) {
                case 1:
                    reportEvent("DeviceList", "only1IPCInOneWeek");
                    break;
                case 2:
                    reportEvent("DeviceList", "only2IPCInOneWeek");
                    break;
                case 3:
                    reportEvent("DeviceList", "only3IPCInOneWeek");
                    break;
                default:
                    reportEvent("DeviceList", "only4IPCInOneWeek");
            }
        } else if (nvrCount == 1) {
            reportEvent("DeviceList", "only1NVRInOneWeek");
        } else if (nvrCount > 1) {
            reportEvent("DeviceList", "onlyOver1NVRInOneWeek");
        }

        if (batteryCount > 0 && powerCount > 0) {
            reportEvent("DeviceList", "bothBatteryAndNonBatteryDeviceInOneWeek");
        } else if (batteryCount > 0) {
            reportEvent("DeviceList", "onlyBatteryDeviceInOneWeek");
        } else if (powerCount > 0) {
            reportEvent("DeviceList", "onlyNonBatteryDeviceInOneWeek");
        }
    }

    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();

    private void initConsoleFragment() {
        if (this.getArguments() != null) {
            // "playbackBase" takes precedence. When it is set, OPEN_PLAYBACK_RIGHT_NOW is not
            // forwarded to the console fragment.
            if (this.getArguments().getBoolean("playbackBase")) {
                this.mNavigatorBar.hideChannelSelectButton();
                Bundle bundle = new Bundle();
                bundle.putBoolean("playbackBase", true);
                mConsolePreviewFragment.setArguments(bundle);
            } else if (this.getArguments().getBoolean(OPEN_PLAYBACK_RIGHT_NOW, false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(OPEN_PLAYBACK_RIGHT_NOW, true);
                mConsolePreviewFragment.setArguments(bundle);
            }
        }

        // Arguments must be set above before the fragment is added. The back-stack listener is
        // registered only after it is in place.
        addFragmentToContainer(this.getChildFragmentManager(),
                R.id.player_console_container, mConsolePreviewFragment);

        this.getChildFragmentManager().addOnBackStackChangedListener(new ConsoleStateChangeListener());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.setIsLandscapeOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getIsWorkingForLive()) {

                reportEvent("liveGravitySensorToFull");
            } else {
                reportPbEventFb("playbackGravitySensorToFull");
                checkSdCardAndShowTips();
            }
        } else {
            // Leaving landscape clears the HDD error display for the selected cell. indexOf gives
            // -1 when there is no current channel or it is not in the list.
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(getCurrentChannel()),
                    false, false, "");
        }
        mCaptureController.removeView();
    }

    @Override
    public void onDestroy() {
        // Observers and callbacks are removed before the controllers are destroyed, so no callback
        // reaches a destroyed controller. super runs last.
        GlobalApplication.getInstance().removeNetworkObserver(this);
        UIHandler.getInstance().removeCallbackToAll(mHddCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mBaseChannelStatusObserver);
        if (mRecordCallbackDelegate != null) {
            UIHandler.getInstance().removeCallbackToAll(mRecordCallbackDelegate);
        }
        mLandscapeController.onDestroy();
        mPreviewController.onDestroy();
        mPlaybackController.onDestroy();
        Activity activity = this.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).removeGoToAlarmLiveListener(mAlarmLiveListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // In landscape, back first leaves landscape. Outside landscape it returns to live, unless
        // live is already the root.
        if (mIsLandscape) {
            onLandscapeBackClick();
            return true;
        }
        // With the progress dialog showing, back is always consumed so the page cannot change
        // underneath it.
        if (mProgressDialog == null || (mProgressDialog.isShowing() == false)) {
            if (!getIsLiveInRoot()) {
                gotoLive();
                return true;
            }
            return false;
        }
        // Consume the back press while the progress dialog is showing
        return true;
    }

    @Override
    protected void onWillGoToSubFragment() {
        // The page-leaving work runs before the base class handles the sub-fragment transition.
        onWillGoToOtherPage();
        super.onWillGoToSubFragment();
    }

    @Override
    public String getModuleName() {
        return "player";
    }

    @Override
    public List<Channel> getChannels() {
        // Returns a copy, so callers cannot change the control channel list.
        return new ArrayList<>(mControlChannels);
    }

    public List<Channel> getVisibleChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        int cellsPerPage = mPlayerController.getCellsCountPerPage();
        int page = mPlayerController.getSelectedPageIndex();
        // Scans one page of cells. For example, with 4 cells per page and page 2, it checks
        // indices 8 to 11. Indices past the end give null and are skipped, so the last page can
        // return fewer channels.
        for (int index = page * cellsPerPage; index < cellsPerPage * (page + 1); index++) {
            Channel channel = getChannelAtIndex(index);
            if (channel != null) {
                channels.add(channel);
            }
        }

        return channels;
    }

    @Override
    public Channel getChannelAtIndex(int index) {
        // Out-of-range indices, including negative ones, give null instead of throwing.
        if (index < 0 || index >= mControlChannels.size()) {
            return null;
        }
        return mControlChannels.get(index);
    }

    @Override
    public Channel getCurrentChannel() {
        // Returns null until the playback controller exists, even if a cell is selected. An
        // out-of-range selected index also yields null.
        if (mPlaybackController == null) {
            return null;
        }
        int index = mPlayerController.getSelectedCellIndex();
        Channel channel = getChannelAtIndex(index);
        return channel;
    }

    @Override
    public Context getPlayerContext() {
        return this.getContext();
    }

    @Override
    public BCFragment getFragment() {
        return this;
    }

    @Override
    public Activity getPlayerActivity() {
        return this.getActivity();
    }

    @Override
    public void gotoLive() {
        if (getIsInLandscape()) {
            mLandscapeController.updateViews();
        }
        try {
            if (this.getChildFragmentManager() != null) {
                // The count is read once before popping, so one pop is issued per entry present at
                // that moment. This returns the console to its root fragment. Any exception is
                // logged and swallowed.
                final int count = this.getChildFragmentManager().getBackStackEntryCount();
                Log.d(TAG, "(backToBottomFragment) ---fortest count = " + count);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        this.getChildFragmentManager().popBackStack();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void gotoPTZ() {
        // Does nothing if PTZ is already showing. Otherwise the console first returns to its
        // bottom fragment so PTZ opens from the root.
        if (!getIsWorkingForPTZ()) {
            mConsolePreviewFragment.backToBottomFragment();
            mConsolePreviewFragment.goToPTZFragment();
        }
    }

    @Override
    public void gotoDownload() {
        Channel currentChannel = getCurrentChannel();
        if (currentChannel == null) {
            Log.e(getClass().getName(), "(gotoDonload) --- currentChannel is null");
            return;
        }
        DownloadInitDataFetcherImpl downloadInitDataFetcher = new DownloadInitDataFetcherImpl();
        // Without a file list nothing happens. A list with no selected file only shows a toast.
        if (downloadInitDataFetcher.isHaveFileList()) {
            if (downloadInitDataFetcher.getFile() == null) {
                BCToast.showToast(getContext(), R.string.playback_download_no_selected_file_tip);
            } else {
                ConsoleDownloadFragment consoleDownloadFragment = new ConsoleDownloadFragment();
                consoleDownloadFragment.setDownloadInitDataFetcher(downloadInitDataFetcher);
                goToSubFragment(consoleDownloadFragment);
            }
        }
    }

    @Override
    public boolean getIsWorkingForLive() {
        return (mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE);
    }

    public void setFloodlight(final boolean isOpen) {
        final Channel channel = getCurrentChannel();
        if (channel == null) {
            Log.d(this.getClass().toString(), "channel == null: ");
            // On every failure path the bar is set back to the opposite of the requested state and
            // a failure toast is shown.
            setFloodlightFail(!isOpen);
            return;
        }

        final Device device = channel.getDevice();
        if (device == null) {
            Log.d(this.getClass().toString(), "device == null: ");
            setFloodlightFail(!isOpen);
            return;
        }
        if (mSetFloodlightCallback == null) {
            mSetFloodlightCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "successCallback: ");
                    channel.setIsFloodlightOpen(isOpen);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "failCallback: ");
                    setFloodlightFail(!isOpen);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "timeoutCallback: ");
                    setFloodlightFail(!isOpen);
                }
            };
        }

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetFloodlightManualJni(
                        180,
                        isOpen);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int resultCode) {
                Log.d(this.getClass().toString(), "open device fail: ");
                setFloodlightFail(!isOpen);
            }
        }, BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL, channel, mSetFloodlightCallback);
    }

    private ICallbackDelegate mSetFloodlightCallback;

    /**
     * isOpen is the state to restore on the bar. Callers pass the inverse of the requested state
     * to roll the switch back.
     */
    private void setFloodlightFail(boolean isOpen) {
        mPlayerBar.updateFloodlightState(isOpen);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    private ICallbackDelegate mE1Up = new E1UpgradeCallback();

    private ICallbackDelegate mHddCallbackDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int callbackId) {
            Channel currentChannel = getCurrentChannel();
            if (currentChannel == null) {
                Log.e(TAG, "(successCallback) --- currentChannel is null");
                return;
            }
            Device device = currentChannel.getDevice();
            if (device == null) {
                Log.e(TAG, "(successCallback) --- device is null");
            } else if (device == callbackObj) {
                checkSdCardAndShowTips();
                mCurrentChannelsController.onDeviceAbilityChanged(device);
            }
        }

        @Override
        public void failCallback(Object callbackObj, int callbackId) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int callbackId) {

        }
    };


    private TimeoutMonitor.TimeoutListener mDeviceTimeoutListener = new TimeoutMonitor.TimeoutListener() {
        @Override
        public boolean onTimeout(final OnlineMonitored device) {
            // Only channels on the current page are checked. OnlineMonitored may be a device or a
            // channel, so both are compared. The tip is shown for the first match only. Returning
            // true marks the timeout as handled; false is returned when no visible channel
            // matches.
            List<Channel> validChannels = getVisibleChannels();
            for (final Channel channel : validChannels) {
                if (channel.getDevice().equals(device) || channel.equals(device)) {
                    String tipText = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                    mTipView.showTip(tipText, channel.getDevice().getName());
                    mTipView.setListener(new PlayerOnlineTimeTip.HideTipListener() {
                        @Override
                        public void onContinueClick() {
                            TimeoutMonitor.getInstance().startMonitor(device);
                            // The counter is raised after monitoring restarts. Its value picks the
                            // report: 1, 2, or anything from 3 up.
                            device.getOnlineInfo().delayCloseTimes++;

                            reportEvent("liveReminderBatteryOvertimeIgnore");
                            if (device.getOnlineInfo().delayCloseTimes == 1) {
                                reportEvent("OnlineTooLongContinueFirstTime");
                            } else if (device.getOnlineInfo().delayCloseTimes == 2) {
                                reportEvent("OnlineTooLongContinueSecondTime");
                            } else if (device.getOnlineInfo().delayCloseTimes >= 3) {
                                reportEvent("OnlineTooLongContinueThirdTime");
                            }
                        }

                        @Override
                        public void onInteractTimeout() {
                            // No answer within the tip's interaction window closes the whole
                            // device, not just this channel.
                            device.close();

                            reportEvent("liveReminderBatteryOvertimeStoplive");
                        }
                    });

                    return true;
                }
            }

            return false;
        }
    };

    class BaseChannelStatusObserver implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int callbackId) {
            Channel baseChannel = getCurrentChannel();
            if (baseChannel == null) {
                return;
            }
            // A current channel that is no longer bound to the base makes the channels controller
            // handle the camera as unbound.
            if (!baseChannel.getIsBaseBindingChannel()) {
                mCurrentChannelsController.onUnbindCamera();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int callbackId) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int callbackId) {

        }
    }

    private class GoAlarmLiveListener implements BaseActivity.GoToAlarmLiveListener {

        @Override
        public void onWillGoToPlayerForAlarmLive() {
            mPlayerBar.hidePopupWindows();
        }
    }

    private class PlayerDeviceObserver extends DeviceObserver {
        @Override
        public void deviceAbilityChanged(Device device) {
            mUIHandler.post(new DeviceAbilityChangeRunnable(device));
        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }
    }

    private class PlayerTalkStateObserver extends ChannelTalkStateObserver {
        @Override
        public void talkStateChange(Channel channel) {
            mUIHandler.post(new DeviceTalkStateChangeRunnable(channel));
        }
    }

    private class MobileInfoListener implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int callbackId) {
            // Handled only in live mode. The signal is taken from the first channel of the sorted
            // available list, and devices with no available channels are ignored.
            if (callbackObj instanceof Device && getIsWorkingForLive()) {
                final Device device = (Device) callbackObj;
                final int channelCount = device.getAvailableChannelCount();
                if (channelCount != 0) {
                    final Channel channel = device.getAvailableChannelListSorted().get(0);
                    Log.d(this.getClass().getName(), "fortestMobile MobileInfoListener (successCallback)" +
                            " --- device = "
                            + device.getDeviceUid());
                    mPlayerBar.updateMobileSignalStatus(channel);
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int callbackId) {
        }

        @Override
        public void timeoutCallback(Object callbackObj, int callbackId) {
        }
    }
}

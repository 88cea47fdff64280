/*
 * Drives the player screen. It keeps the ordered list of channels shown in the player grid, moves
 * channel and device callbacks onto mUIHandler, and hands user actions to the active channels
 * controller: the preview controller in live mode or the playback controller in playback mode.
 * Setup runs in onActivityCreated, and onFragmentVisible and onFragmentInVisible register and
 * remove observers, reload the channel list and open or close streams. The console child
 * fragment's back stack drives the mode fields through ConsoleStateChangeListener, and the
 * getIsWorkingFor... queries read those fields. Handlers share the selection, the static sound
 * flag and the screen mode, and re-read them through getCurrentChannel and the mode fields.
 */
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
import android.graphics.drawable.BitmapDrawable;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.android.bc.PlayerActivity;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CellularDataReminder;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import android.view.WindowManager;
import java.util.HashSet;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.design.widget.Snackbar;
import com.android.bc.RemoteActivity;
import com.android.bc.component.DayNightDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.playback.DownloadPlaybackController;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.ChannelPlaybackObserver;
import com.android.bc.devicemanager.ChannelPreviewObserver;

/**
 * Fragment for the Player page.
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver, PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener {
    /**
     * Preference key for the time-lapse red dot on the settings button. Its stored text is
     * TIME_LAPSE_RED_DOT_SHOWN. settingButtonClicked and onFragmentVisible write and read that
     * literal text directly, so both must keep the same spelling.
     */
    private static final String TIME_LAPSE_RED_DOT_CLICKED = "TIME_LAPSE_RED_DOT_SHOWN";
    private static String TAG = "BCPlayerFragment";
    /**
     * Argument key. When it is true and playbackBase is not set, initConsoleFragment passes the
     * same flag on to the console preview fragment.
     */
    public static final String OPEN_PLAYBACK_RIGHT_NOW = "OPEN_PLAYBACK_RIGHT_NOW";
    /**
     * Page-change debounce in milliseconds. onSelectedPageChanged and onFragmentVisible post with
     * a literal 500 that equals this value.
     */
    public static final int PAGE_CHANGED_DELAY = 500;

    /**
     * The observers and delegates are created once and held in final fields. The same instance can
     * then be given to deleteObserver or removeCallbackToAll later, and a fresh instance would not
     * match the registered one.
     */
    private final PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    private final PreviewObserver mPreviewObserver = new PreviewObserver();
    private final PlaybackObserver mPlaybackObserver = new PlaybackObserver();
    private final ChannelTalkStateObserver mChannelTalkStateObserver = new PlayerTalkStateObserver();
    private final BaseChannelStatusObserver mBaseChannelStatusObserver = new BaseChannelStatusObserver();
    private final BatteryLowDelegate mLowBatteryDelegate = new BatteryLowDelegate();
    private final MobileInfoListener mMobileInfoListener = new MobileInfoListener();

    public static final int FROM_PREVIEW_LIST_FRAGMENT = -1;
    /**
     * Static, so every instance of this fragment in the process shares one sound switch and the
     * value outlives a recreated fragment. isSoundOn combines it with the current channel's
     * audio-encode setting to give the state the user sees.
     */
    private static boolean mIsSoundOn = false;

    private BCPlayerController mPlayerController;
    private BCPlayerBar mPlayerBar;
    private BCPlayerNavigatorBar mNavigatorBar;

    private LinearLayout mPreviewTipsLayout;

    /**
     * Channels in grid order, so a cell index equals a list index here. reloadControlChannels
     * replaces the list as a whole, and the observers from addChannelObservers are attached
     * exactly to the channels in the current list.
     */
    private ArrayList<Channel> mControlChannels = new ArrayList<Channel>();
    /**
     * Tracks the orientation applied by setIsLandscapeOrientation rather than the requested one;
     * fullscreenClick and onLandscapeBackClick only request a rotation.
     */
    private boolean mIsLandscape = false;
    private boolean mE1DialogShowing;
    /**
     * Lets showUnSafePasswordDialog show the weak-password dialog only once. onWillGoToOtherPage
     * clears it, so the dialog can appear again after the user leaves and returns.
     */
    private boolean mIsUnsafeDialogAlreadyShown = false;
    private TextView mNetworkErrorTip;

    /**
     * Console mode, live or playback. onConsoleModeChanged sets it, and ConsoleStateChangeListener
     * calls that method when the back stack changes.
     */
    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    /**
     * Live sub-mode (main, PTZ, clip or talk). onLiveModeChanged sets it, and it counts only while
     * mConsoleMode is LIVE.
     */
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private PLAYER_MODE.PLAYBACK_SUB_MODE mPlaybackMode = PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;

    private PlaybackController mPlaybackController;
    private PreviewController mPreviewController;
    private PlayerStreamTip mPlayerStreamTip;

    /**
     * Created lazily by getPlayerProgressBar. While it is showing, onBackPressed consumes the back
     * press.
     */
    private ProgressDialog mProgressDialog;

    private BCSeekBar mPlayerProgressBar;

    private NormalDialogControl mNormalDialogControl;

    private BCCaptureController mCaptureController;

    /**
     * Popup behind the navigator bar's right button. It is built on the first click and reused;
     * setIsLandscapeOrientation dismisses it on every orientation change.
     */
    private PipPopupWindow mMoreButtonPopupWindow;

    private View mPlayerDivider;

    private View mBlackColorMask;
    /**
     * Time bubble shown above the seek bar while the user drags. It is created on the first touch
     * in onStartTrackingTouch and dismissed in onStopTrackingTouch.
     */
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

    /**
     * True when the user last chose the sound state. DeviceTalkStateChangeRunnable sets it to
     * false when talk forces sound on, and then uses it to decide whether to switch sound off
     * again after talk ends.
     */
    private boolean mIsControlSoundByUser;
    /**
     * Sound state saved when talk opens successfully. If sound was off before talk, and the user
     * has not touched the sound button since, sound goes back off when talk ends.
     */
    private boolean mIsSoundOpenBeforeTalk;

    /**
     * Callbacks to the preview list page, set through setPlayerFragmentController. It refreshes
     * its channel list after a channel selection is saved and mirrors the sound icon of a cell.
     * disallowCloseDevice is called before this fragment leaves for the main activity or remote
     * config.
     */
    public interface UpdatePreviewListFragmentDelegate {
        public void updateChannelList();

        public void updatePreviewListFragmentSoundState(int pos, boolean isOpen);

        void disallowCloseDevice();
    }

    /**
     * The pending debounced page-change task. onSelectedPageChanged replaces it, and onPageScroll
     * cancels it while the user is still swiping.
     */
    private Runnable mPageChangeRunnable;

    /**
     * Mode to return to when a double tap leaves single-cell view. setScreenMode records it
     * whenever it switches to ONE, and initController sets it to FOUR as the starting value.
     */
    private PLAYER_DEF.SCREEN_MODE mScreenModeBeforeFullScreen;

    /**
     * Points at either mPreviewController or mPlaybackController. onConsoleModeChanged switches
     * it, and many handlers compare it by identity to pick live or playback analytics names.
     */
    private IPlayerChannelsController mCurrentChannelsController;

    /**
     * A channel requested from outside through setNeedPreviewChannel or setNeedPreviewDevice.
     * reloadControlChannels selects it and then clears it; setCurrentPageFromPreviewListFragment
     * sets it without clearing it.
     */
    private Channel mNeedSelectChannel;

    private ICallbackDelegate mRecordCallbackDelegate;
    /**
     * Created first in findViews on the thread that runs onActivityCreated. Observer callbacks
     * post their runnables here, so the view updates run on that thread.
     */
    private Handler mUIHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. Views are looked up later in
        // onActivityCreated, once getView returns it.
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. findViews creates the controllers and bars that the later steps use:
        // initController calls mPlayerController, and initConsoleFragment may hide a navigator-bar
        // button.
        findViews();
        setListener();
        initController();
        initConsoleFragment();

        reportEvent("enterPlayer");

        uploadUserStatus();
    }

    private void uploadUserStatus() {
        // One-time usage report. Once a week has passed since the stored first-device-add time,
        // realUploadUse runs and the uploaded flag is saved, so later calls skip the report.
        boolean isUploaded = Utility.getShareFileData(this.getActivity()
                        , "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", false);
        if (!isUploaded) {
            long startTime = Utility.getShareFileData(this.getActivity(), "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
            // A start time of 0 is the default, meaning no device-add time was ever stored, so no
            // report is made.
            if (startTime > 0) {
                // One week is 7*24*60*60*1000 = 604,800,000 ms. The last factor is long, so the
                // product is computed as a long. Example: a device first added 8 days ago gives an
                // elapsed time of about 691,200,000 ms, which passes the check.
                boolean isOverAWeek = (System.currentTimeMillis() - startTime) > 7 * 24 * 60 * 60 * 1000L;
                if (isOverAWeek) {
                    realUploadUse();
                    Utility.setShareFileData(this.getActivity(), "SHARE_FILE_KEY_IS_UPLOADED_USE_STATUS", true);
                }
            }
        }
    }

    private void realUploadUse() {
        // Counts every device twice, once as battery or mains-powered and once as IPC or not. Any
        // device that is not an IPC is counted as an NVR, so the two counts in each pair add up to
        // the list size.
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        int ipcCount = 0;
        int nvrCount = 0;
        int batteryCount = 0;
        int powerCount = 0;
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
        // Having both kinds wins over the IPC-only buckets. An empty device list matches none of
        // these branches, so no device-list event is sent.
        if (ipcCount > 0 && nvrCount > 0) {
            reportEvent("DeviceList", "bothIPCAndNVRInOneWeek");
        } else if (ipcCount > 0) {
            // IPC counts of 1, 2 and 3 get their own events. Any count of 4 or more falls to
            // default, so 5 IPCs still report the only4IPC event.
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

        // Same pattern for power source: a mixed list, battery only, or mains only. An empty list
        // reports nothing.
        if (batteryCount > 0 && powerCount > 0) {
            reportEvent("DeviceList", "bothBatteryAndNonBatteryDeviceInOneWeek");
        } else if (batteryCount > 0) {
            reportEvent("DeviceList", "onlyBatteryDeviceInOneWeek");
        } else if (powerCount > 0) {
            reportEvent("DeviceList", "onlyNonBatteryDeviceInOneWeek");
        }
    }

    /**
     * Created together with the fragment instance, not in onActivityCreated. Calls such as
     * setScrollDelegate and goSeeAlarmPlayback that reach this field therefore find an object even
     * before the view exists.
     */
    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();

    private void initConsoleFragment() {
        // playbackBase is checked first and wins over OPEN_PLAYBACK_RIGHT_NOW. It also hides the
        // channel-select button, because in that case the grid holds the single channel from
        // mNeedSelectChannel.
        if (this.getArguments() != null) {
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

        // The preview console is the bottom fragment in the container. Sub-consoles pushed above
        // it on the child back stack are what ConsoleStateChangeListener turns into mode changes.
        addFragmentToContainer(this.getChildFragmentManager(),
                R.id.player_console_container, mConsolePreviewFragment);

        // The mode fields are derived from this listener. Without it, mConsoleMode and mLiveMode
        // would stay at LIVE and MAIN whatever console is on screen.
        this.getChildFragmentManager().addOnBackStackChangedListener(new ConsoleStateChangeListener());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is applied before the analytics and SD-card checks below, because
        // checkSdCardAndShowTips reads getIsLandscape to decide whether to mark the cell.
        this.setIsLandscapeOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getIsWorkingForLive()) {

                reportEvent("liveGravitySensorToFull");
            } else {
                reportPbEventFb("playbackGravitySensorToFull");
                checkSdCardAndShowTips();
            }
        } else {
            // Going back to portrait clears the HDD error overlay that landscape playback puts on
            // the current cell. If there is no current channel, indexOf gives -1.
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(getCurrentChannel()),
                    false, false, "");
        }
        // Any capture or record preview popup is removed on every rotation.
        mCaptureController.removeView();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in setListener and onFragmentVisible that can still be
        // active. The same delegate objects must be passed, because the callback registry matches
        // them by instance.
        GlobalApplication.getInstance().removeNetworkObserver(this);
        UIHandler.getInstance().removeCallbackToAll(mHddCallbackDelegate);
        UIHandler.getInstance().removeCallbackToAll(mBaseChannelStatusObserver);
        // The record delegate is created lazily, so it may be null if addRecordEventListener never
        // ran.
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
        // Back is handled in this order. Landscape goes to portrait first. A sub-console goes back
        // to live root. A progress dialog swallows the press. Otherwise false lets the activity
        // handle it.
        if (mIsLandscape) {
            onLandscapeBackClick();
            return true;
        }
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
        onWillGoToOtherPage();
        super.onWillGoToSubFragment();
    }

    @Override
    public String getModuleName() {
        return "player";
    }

    @Override
    public List<Channel> getChannels() {
        // Returns a copy, so callers can iterate or change it without affecting mControlChannels.
        return new ArrayList<>(mControlChannels);
    }

    public List<Channel> getVisibleChannels() {
        // Collects the channels on the selected page, in cell order.
        ArrayList<Channel> channels = new ArrayList<Channel>();

        int cellsPerPage = mPlayerController.getCellsCountPerPage();
        int page = mPlayerController.getSelectedPageIndex();
        // The page covers indices page*cellsPerPage up to but not including (page+1)*cellsPerPage.
        // Example: 4 cells per page on page 2 gives indices 8 to 11. Indices past the end of the
        // list return null and are skipped, so the last page can return fewer channels.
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
        // Out-of-range indices give null instead of throwing. Callers pass -1 when nothing is
        // selected and rely on this.
        if (index < 0 || index >= mControlChannels.size()) {
            return null;
        }
        return mControlChannels.get(index);
    }

    @Override
    public Channel getCurrentChannel() {
        // mPlaybackController is created in findViews after mPlayerController. While it is null
        // the controllers do not exist yet, so there is no selection to report.
        if (mPlaybackController == null) {
            return null;
        }
        // The selected cell index maps straight onto mControlChannels. An index with no channel,
        // such as an empty cell, gives null.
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
        // The landscape overlay is refreshed before popping, so its buttons match live mode.
        if (getIsInLandscape()) {
            mLandscapeController.updateViews();
        }
        try {
            if (this.getChildFragmentManager() != null) {
                // Pops as many entries as the back stack holds now. popBackStack is asynchronous,
                // so the pops are queued. When the stack reaches zero, ConsoleStateChangeListener
                // restores live mode from the name of the last top entry.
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
        if (!getIsWorkingForPTZ()) {
            // Resets the preview console to its bottom state before opening PTZ, unless PTZ is
            // already open.
            mConsolePreviewFragment.backToBottomFragment();
            mConsolePreviewFragment.goToPTZFragment();
        }
    }

    @Override
    public void gotoDownload() {
        // A current channel is required, because the download console is built around its playback
        // state.
        Channel currentChannel = getCurrentChannel();
        if (currentChannel == null) {
            Log.e(getClass().getName(), "(gotoDonload) --- currentChannel is null");
            return;
        }
        DownloadInitDataFetcherImpl downloadInitDataFetcher = new DownloadInitDataFetcherImpl();
        // Without a shown file list nothing happens. With a list but no file picked, a toast asks
        // the user to choose one. Otherwise the download console gets a fetcher that reads the
        // playback state when it is asked.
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
        // Every failure path calls setFloodlightFail with the opposite of the request, so the bar
        // button goes back to its earlier state and a failure toast appears.
        final Channel channel = getCurrentChannel();
        if (channel == null) {
            Log.d(this.getClass().toString(), "channel == null: ");
            setFloodlightFail(!isOpen);
            return;
        }

        final Device device = channel.getDevice();
        if (device == null) {
            Log.d(this.getClass().toString(), "device == null: ");
            setFloodlightFail(!isOpen);
            return;
        }
        mSetFloodlightCallback = null;
        if (mSetFloodlightCallback == null) {
            // The result callback is rebuilt on each call, so it captures the channel and the
            // requested state of this request.
            mSetFloodlightCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(this.getClass().toString(), "successCallback: ");
                    // Only the success callback updates the channel's stored floodlight state; the
                    // bar was already switched by the user's click.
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

        // The command is queued on the device's async path under E_BC_CMD_FLOODLIGHT_MANUAL, with
        // the callback for that command. onFail covers the case where the device could not be
        // opened to send it.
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

    /**
     * Holds the callback of the latest floodlight request; setFloodlight replaces it on each call.
     */
    private ICallbackDelegate mSetFloodlightCallback;

    private void setFloodlightFail(boolean isOpen) {
        // The argument is the state to show, already the opposite of what was requested.
        mPlayerBar.updateFloodlightState(isOpen);
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Receives the new-cloud-firmware reports. onFragmentVisible registers it and
     * onFragmentInVisible removes it.
     */
    private ICallbackDelegate mE1Up = new E1UpgradeCallback();

    /**
     * Registered in setListener for HDD config replies from any device. It acts only when the
     * reply's object is the device of the current channel; then it refreshes the SD/HDD tips and
     * tells the active controller the device's abilities changed.
     */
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
        // TimeoutMonitor asks each listener about a device or channel that has stayed online too
        // long. Returning true claims the event, and returning false lets it go on to others.
        @Override
        public boolean onTimeout(final OnlineMonitored device) {
            // Only visible channels are checked. A match is either the channel's device or the
            // channel itself, since both can be monitored.
            List<Channel> validChannels = getVisibleChannels();
            for (final Channel channel : validChannels) {
                if (channel.getDevice().equals(device) || channel.equals(device)) {
                    String tipText = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                    mTipView.showTip(tipText, channel.getDevice().getName());
                    mTipView.setListener(new PlayerOnlineTimeTip.HideTipListener() {
                        @Override
                        public void onContinueClick() {
                            // Continue restarts the monitor for the same object and counts the
                            // extension in its online info.
                            TimeoutMonitor.getInstance().startMonitor(device);
                            device.getOnlineInfo().delayCloseTimes++;

                            reportEvent("liveReminderBatteryOvertimeIgnore");
                            // The counter picks the event. Example: the first continue makes
                            // delayCloseTimes 1 and reports FirstTime; the third and any later
                            // continue report ThirdTime.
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
                            // No answer in time closes the device.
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
            // Runs on base-station reports of online devices. If the current channel is no longer
            // bound to its base, the active controller shows the unbound state.
            Channel baseChannel = getCurrentChannel();
            if (baseChannel == null) {
                return;
            }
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
            // Hides the player bar's popups before the activity switches to alarm live.
            mPlayerBar.hidePopupWindows();
        }
    }

    private class PlayerDeviceObserver extends DeviceObserver {
        @Override
        public void deviceAbilityChanged(Device device) {
            // Device observer callbacks are reposted to mUIHandler as runnables, so the view
            // updates run on the handler's thread.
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
            // Talk state changes go through DeviceTalkStateChangeRunnable on mUIHandler.
            mUIHandler.post(new DeviceTalkStateChangeRunnable(channel));
        }
    }

    private class MobileInfoListener implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int callbackId) {
            // Mobile signal info is used only in live mode and only when the callback object is a
            // Device.
            if (callbackObj instanceof Device && getIsWorkingForLive()) {
                final Device device = (Device) callbackObj;
                final int channelCount = device.getAvailableChannelCount();
                // A device with zero available channels is skipped. Otherwise the first channel in
                // sorted order carries the signal indicator.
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


    @Override
    public boolean getIsLiveInRoot() {
        // The mode queries below combine mConsoleMode with mLiveMode, or with mPlaybackMode for
        // playback root. Live root means live mode with no sub-console open.
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    }

    @Override
    public boolean getIsWorkingForPlayback() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK;
    }

    @Override
    public boolean getIsPlaybackInRoot() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK
                && mPlaybackMode == PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;
    }

    @Override
    public boolean getIsWorkingForClip() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.CLIP;
    }

    @Override
    public boolean getIsWorkingForTalk() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.TALK;
    }

    @Override
    public boolean getIsWorkingForPTZ() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.PTZ;
    }

    @Override
    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mPlayerController.getScreenMode();
    }

    @Override
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE mode) {
        // A change is applied only when the mode differs from the current one and passes the
        // checks below.
        PLAYER_DEF.SCREEN_MODE oldMode = getScreenMode();
        if (oldMode != mode) {
            // Each clause blocks a mode with more cells than 1, 4 or 9 unless there are more
            // channels than that bound. Example: with 3 channels, a mode whose count is above 4
            // fails the second clause. The active controller may also refuse any mode except ONE.
            int channelCount = getChannels().size();
            if ((channelCount > 1 || mode.count <= 1) &&
                    (channelCount > 4 || mode.count <= 4) &&
                    (channelCount > 9 || mode.count <= 9) &&
                    (mCurrentChannelsController.acceptChangeScreenMode() || PLAYER_DEF.SCREEN_MODE.ONE == mode)) {
                if (PLAYER_DEF.SCREEN_MODE.ONE == mode) {
                    // Entering single view records the mode left, so a double tap can return to
                    // it.
                    mScreenModeBeforeFullScreen = oldMode;
                }
                // The controller is told before and after the player controller changes layout,
                // with both the old and new modes.
                mCurrentChannelsController.onScreenModeWillChange(oldMode, mode);
                if (mPlayerController != null) {
                    mPlayerController.setScreenMode(mode);
                }
                // The mode is saved under ChChoose_Mode, which initController reads back on the
                // next start.
                Utility.setShareFileData(getActivity(), "ChChoose_Mode", Integer.valueOf(mode.value));
                mCurrentChannelsController.onScreenModeDidChanged(oldMode, mode);
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        return mPlayerController.getSelectedPageIndex();
    }

    @Override
    public int getCurrentPageCount() {
        return mPlayerController.getPagesCount();
    }

    @Override
    public int getCellsCountPerPage() {
        return mPlayerController.getCellsCountPerPage();
    }


    @Override
    public boolean isSoundOn() {
        // Effective sound: the shared switch, but only if the current channel's stored settings
        // encode audio. With no current channel, the switch alone decides.
        return getCurrentChannel() != null ? mIsSoundOn && getCurrentChannel().getDBChannelInfo().getIsEncodeAudio() : mIsSoundOn;
    }

    @Override
    public boolean getIsAllLiveClose() {

        Boolean getIsAllClose = true;
        int curPageIndex = getCurrentPageIndex();
        int cellsCountPerPage = getCellsCountPerPage();
        List<Channel> channels = getChannels();

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            // Same page range as getVisibleChannels. Example: 4 per page on page 1 checks indices
            // 4 to 7.
            if (i >= curPageIndex * cellsCountPerPage && i < (curPageIndex + 1) * cellsCountPerPage) {
                int status = channel.getPreviewStatus();
                if (Channel.PREVIEW_STATUS_OPENING == status ||
                        Channel.PREVIEW_STATUS_WAITING_STREAM == status ||
                        Channel.PREVIEW_STATUS_OPEN_SUCCESS == status) {
                    getIsAllClose = false;
                    break;
                }
            }
        }

        return getIsAllClose;
    }

    @Override
    public void showPlayerTouchBlockMask() {
        // Popups are hidden first, so none stays open above the mask. The mask's touch listener
        // consumes every touch.
        mPlayerBar.hidePopupWindows();
        mScreenTouchBlockMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void playerBarSwitchBaseMode(boolean isStatus) {
        mPlayerBar.switchBaseMode(isStatus);
    }

    @Override
    public void hidePlayerTouchBlockMask() {
        mScreenTouchBlockMask.setVisibility(View.GONE);
    }

    @Override
    public void showPTZAnimation(PTZ_ACTION action) {
        mPlayerController.showPTZAnimation(action);
    }

    @Override
    public ProgressDialog getPlayerProgressBar() {
        // Created on first use and reused, with its cancel button hidden, so callers cannot
        // dismiss it from the dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.hideCancelButton();
        }
        return mProgressDialog;
    }

    @Override
    public boolean getIsInLandscape() {
        return mIsLandscape;
    }

    @Override
    public PTZController getPTZActionHandler() {
        return mPreviewController.getPTZController();
    }

    @Override
    public ClipController getClipController() {
        return mPreviewController.getClipController();
    }

    @Override
    public TalkController getTalkController() {
        return mPreviewController.getTalkController();
    }

    @Override
    public void reportEventFb(String eventName) {
        reportEvent(eventName);
    }

    @Override
    public void reportPbEventFb(String eventName) {
        reportEvent("playerPlayback", eventName);
    }

    @Override
    public void onProgressVisibilityUpdated(boolean isProgressVisible) {

        // The seek bar replaces the divider. The seek bar is not shown in landscape, and when it
        // first appears it jumps to the current file's play progress.
        if (isProgressVisible) {
            mPlayerDivider.setVisibility(View.INVISIBLE);
            if (mPlayerProgressBar.getVisibility() != View.VISIBLE && !getIsLandscape()) {
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlayerProgressBar.setProgress(mPlaybackController.getCurrentFilePlayProgress());
            }
        } else {
            mPlayerDivider.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerProgressUpdated(int progress) {
        mPlayerProgressBar.setProgress(progress);
    }

    public int[] getProgressBarLocation() {
        // Gives the seek bar's vertical span in window coordinates as {top, bottom}. Example: top
        // 600 and height 40 give {600, 640}.
        int[] location = new int[2];
        mPlayerProgressBar.getLocationInWindow(location);
        int[] bounds = {location[1], location[1] + mPlayerProgressBar.getHeight()};
        return bounds;
    }

    @Override
    public void showCapturePopup(float x, float y, String savePath) {

        // y is passed through adjustTop, which replaces it in portrait.
        showCaptureOrRecordPopup(x, adjustTop(y), false, savePath);
    }

    private float adjustTop(float y) {
        // In portrait the caller's y is ignored, and the popup is placed 10dp below the top of the
        // controller divider in window coordinates. In landscape the given y is kept.
        Boolean isLandscape = getIsLandscape();
        if (!isLandscape) {
            View divide = getView().findViewById(R.id.controller_divider);
            int[] ints = new int[2];
            divide.getLocationInWindow(ints);
            y = ints[1] + Utility.getResDimention(R.dimen.dp_10);
        }
        return y;
    }

    @Override
    public void showRecordPopup(float x, float y, String savePath) {
        showCaptureOrRecordPopup(x, adjustTop(y), true, savePath);
    }

    @Override
    public PlaybackControllerProvider getPlaybackControllerProvider() {
        return mPlaybackController;
    }

    private void showCaptureOrRecordPopup(float x, float y, boolean isRecord, String savePath) {

        // The thumbnail comes from the latest frame of the stream the console is working on, and
        // only if that stream is open and playing. Otherwise no popup is shown.
        Channel channel = getCurrentChannel();
        if (channel != null) {
            YUVFrameData frameData = null;
            if (getIsWorkingForLive() && Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()) {
                frameData = channel.getPreviewFrameData();
            } else if (getIsWorkingForPlayback() && Channel.PLAYBACK_STATUS_OPEN_SUCCESS == channel.getPlaybackStatus()) {
                frameData = channel.getPlaybackFrameData();
            }

            if (frameData != null) {
                // No frame or no bitmap means no popup. The record popup also gets the mode and
                // orientation, so it can show the right actions.
                Bitmap bitmap = frameData.getBitmap();
                if (bitmap != null) {
                    if (isRecord) {
                        mCaptureController.showRecordPopup(
                                new BitmapDrawable(bitmap),
                                (ViewGroup) getView(),
                                x,
                                y,
                                savePath,
                                getIsWorkingForPlayback(),
                                getIsInLandscape()
                        );
                    } else {
                        mCaptureController.showCapturePopup(
                                new BitmapDrawable(bitmap),
                                (ViewGroup) getView(),
                                x,
                                y,
                                savePath
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(final BC_NET_TYPE netType) {
        // Network callbacks are posted to mUIHandler, because they touch views.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cells are updated after the tip and the controller, so their status text
                // reflects the new network type, such as the mobile-data warning.
                refreshNetWorkTipState();
                mCurrentChannelsController.onNetworkChanged(netType);

                // inform cells to update their status
                mPlayerController.updateAllCells();
            }
        });
    }

    ///////////////////// private /////////////////////

    private void initController() {

        // The audio player is shared by the live and playback audio runnables. Sound on and off
        // only start and stop it.
        mAudioPlayer = new BCAudioPlayer();

        // Restores the screen mode saved by setScreenMode. It is set on the player controller
        // directly, because the channel list has not loaded yet and the fragment's channel-count
        // checks could not be applied.
        int iScreenMode = (Integer)
                Utility.getShareFileData(getContext(), "ChChoose_Mode", Integer.valueOf(PLAYER_DEF.SCREEN_MODE.DEFAULT.value));
        PLAYER_DEF.SCREEN_MODE screenMode = PLAYER_DEF.SCREEN_MODE.getEnumByValue(iScreenMode);
        mPlayerController.setScreenMode(screenMode);
        // FOUR is the starting return mode, so the first double tap out of single view goes to
        // four cells.
        mScreenModeBeforeFullScreen = PLAYER_DEF.SCREEN_MODE.FOUR;

        // Starts as if the user controls sound, with nothing saved from a talk session.
        mIsSoundOpenBeforeTalk = false;
        mIsControlSoundByUser = true;

    }


    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        // The handler is created before the early return, so later posts never find it null even
        // if the views are missing.
        mUIHandler = new Handler();

        View fragmentView = getView();
        FragmentManager fragmentManager = getFragmentManager();
        // Without a view or fragment manager, every view field stays null.
        if (fragmentManager == null || fragmentView == null) {
            return;
        }

        mNavigatorBar = (BCPlayerNavigatorBar) fragmentView.findViewById(R.id.player_navigator_bar);
        mNavigatorBar.setDatasProvider(this, this);

        // BCPlayerController
        mPlayerController = new BCPlayerController(fragmentView, new PlayerControllerDataSource(),
                new PlayerControllerDelegate());
        // The player controller gets a second PlayerControllerDelegate through this setter after
        // the one given to the constructor.
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());

        // capture controller
        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);
        mCaptureController.setCallback(new BCCaptureController.CaptureClickCallback() {

            @Override
            public void onShareToWebClick(String path) {
                // Sharing to the website is reported under Playback or Live, depending on the
                // console mode.
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOurWebsite"
                                : "liveRecordShareOurWebsite");
                // Low-resolution files are refused with a long toast, and the popup is closed.
                if (!Utility.isHighQuality(path)) {
                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution,
                            Toast.LENGTH_LONG);
                    mCaptureController.removeView();
                    return;
                }
                Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                intent.putExtra("SHARE_PATH", path);
                // Uses the current channel's device model name, so a channel must be selected
                // while the popup is open.
                intent.putExtra("model", getCurrentChannel().getDevice().getModelNameForWebUrl());
                startActivity(intent);
                mCaptureController.removeView();
            }

            @Override
            public void onShareToOthers(String path, boolean isVideo) {
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOtherApp" : "liveRecordShareOtherApp");
                // remove the more view
                ViewGroup viewGroup = (ViewGroup) getView();
                // Removes the last child of the fragment's root view, which is the most recently
                // added overlay, before the share sheet opens.
                viewGroup.removeView(viewGroup.getChildAt(viewGroup.getChildCount() - 1));
                Intent intent = new Intent();
                Uri uri;
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(isVideo ? "video/*" : "image/*");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (getActivity() == null) {
                        return;
                    }
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.mcu.unidensolo.fileProvider", new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(intent, "Share to"));
            }

            @Override
            public void goToAlbumFragment(String path) {
                // Opening the album closes the popup first, then pushes the picture viewer as a
                // sub-fragment.
                mCaptureController.removeView();
                goToSubFragment(PictureViewerFragment.newInstance(path));

                // keep the activity from handling configuration changes while the album page is shown
                if (BCPlayerFragment.this.getActivity() != null) {
                    ((PlayerActivity) BCPlayerFragment.this.getActivity()).setIsNeedToConfigurationChanged(false);
                }
            }
        });

        // BCPlayer-Bar
        mPlayerBar = new BCPlayerBar(fragmentView, this, this);
        // The bar's button presses go to PlayerBarDelegate, which forwards them to the active
        // channels controller.
        mPlayerBar.setBarDelegate(new PlayerBarDelegate());

        mPreviewController = new PreviewController(fragmentView, this, this);
        mPlaybackController = new PlaybackController(fragmentView, this, this);
        // Live is the starting mode, so the preview controller is active until a playback console
        // is pushed.
        mCurrentChannelsController = mPreviewController;
        mLandscapeController = new PlayerLandscapeLayoutController(fragmentView, this, this);
        // Landscape overlay button presses go to PlayerLandscapeImpl.
        mLandscapeController.setLandscapeViewsDelegate(new PlayerLandscapeImpl());

        //Network TIPS
        mNetworkErrorTip = (TextView)fragmentView.findViewById(R.id.player_network_tip);
        mPreviewTipsLayout = (LinearLayout)fragmentView.findViewById(R.id.preview_tips_layout);
        mBlackColorMask = fragmentView.findViewById(R.id.black_color_mask);


        mPreviewTipsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first-time tips layout hides on the first touch. Returning false lets the
                // touch reach the views below it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreviewTipsLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mTipView = new PlayerOnlineTimeTip(fragmentView);

        //Navigation Bar button event
        mNavigatorBar.setOnClickListener(new BCPlayerNavigatorBar.OnClickListener() {
            @Override
            public void leftButtonClicked(View view) {
                reportEvent("liveBackToDeviceList");
                // The preview list page is told not to close devices before this page goes back to
                // the main activity.
                if (mUpdatePreviewListFragmentDelegate != null) {
                    mUpdatePreviewListFragmentDelegate.disallowCloseDevice();
                }
                gotoMainActivity();
            }

            @Override
            public void rightButtonClicked(View view) {
                reportEvent("liveSelectChannel");
                // Built on first use and reused. Each click refreshes its playback flag and
                // picture-in-picture button first.
                if (mMoreButtonPopupWindow == null) {
                    mMoreButtonPopupWindow = new PipPopupWindow(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                mMoreButtonPopupWindow.setIsPlayback(getIsWorkingForPlayback());
                mMoreButtonPopupWindow.showPipButtonAccordingToChannelSizeAndAndroidVersion();
                // Dropped below the right button and moved up by 10dp, converted to pixels.
                mMoreButtonPopupWindow.showAsDropDown(mNavigatorBar.getRightButton(), 0, -Utility.dip2px(10));
            }

            @Override
            public void settingButtonClicked(View view) {
                if (getCurrentChannel() != null) {
                    // Opening settings while the red dot shows saves that it was seen.
                    if (mNavigatorBar.hasSettingsRedDot()) {
                        Utility.setShareFileData(GlobalApplication.getInstance(), "TIME_LAPSE_RED_DOT_SHOWN",
                                true);
                    }
                    goRemoteConfigForDevice(getCurrentChannel().getDevice());
                }
            }
        });

        //Block mask
        mScreenTouchBlockMask = (RelativeLayout)fragmentView.findViewById(R.id.screen_mask);
        mPipScreenTouchBlockMask = (RelativeLayout)fragmentView.findViewById(R.id.pip_tips_screen_mask);
        // The block mask consumes every touch, so the player below cannot be used while it is
        // visible.
        mScreenTouchBlockMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mPipScreenTouchBlockMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mPipScreenTouchBlockMask.setVisibility(View.GONE);
                return true;
            }
        });

        mPlayerStreamTip = new PlayerStreamTip(fragmentView);
        mPlayerStreamTip.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip text hides it and lets the preview controller switch the stream.
                reportEvent("liveReminderPoorNetworkSwitch");
                mPlayerStreamTip.hideTip();
                mPreviewController.onStreamTipClicked();
            }
        });

        mPlayerStreamTip.setOnCloseTipListener(new PlayerStreamTip.OnCloseTipListener() {
            @Override
            public void onClose(View view) {
                reportEvent("liveReminderPoorNetworkClose");
            }
        });

        //player progress bar
        mPlayerDivider = fragmentView.findViewById(R.id.player_divider_line);
        mPlayerProgressBar = (BCSeekBar)fragmentView.findViewById(R.id.player_seek_bar);
        //Once laid out, align the seek bar with the bottom of the divider line
        ViewTreeObserver viewTreeObserver = mPlayerProgressBar.getViewTreeObserver();
        // Places the seek bar so the bottom of its progress line meets the bottom of the divider.
        // It waits until the divider and the seek bar have non-zero sizes, then removes itself so
        // it runs once. Example: divider bottom 700 and progress-view bottom 24 give y = 676.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int divLineY = mPlayerDivider.getBottom();
                if (divLineY != 0) {
                    int seekHeight = mPlayerProgressBar.getHeight();
                    int seekWidth = mPlayerProgressBar.getWidth();

                    if (seekHeight != 0 && seekWidth != 0) {
                        mPlayerProgressBar.setY(divLineY - mPlayerProgressBar.getProgressViewBottom());
                        mPlayerProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        mPlayerProgressBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Progress set from code must not feed back into
                // playback.
                if (!fromUser) {
                    return;
                }
                final int maxProgress = 100;
                RemoteFileInfo mCurrentFile = mPlaybackController.getCurrentFile();
                if (mCurrentFile == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                    return;
                }

                Calendar startTime = mCurrentFile.getFileStartTime();
                Calendar endTime = mCurrentFile.getFileEndTime();

                // Seek time = file start + duration × progress / 100. Example: a file from
                // 10:00:00 to 10:10:00 lasts 600,000 ms, so progress 25 adds 150,000 ms and gives
                // 10:02:30. The offset is cast to int milliseconds.
                Calendar seekCalendar = (Calendar) startTime.clone();
                seekCalendar.add(Calendar.MILLISECOND,
                        (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis())
                                * (progress / (float) maxProgress)));
                // The playback time is updated before the popup checks, so seeking works even when
                // the bubble cannot be shown.
                mPlaybackController.setCurrentTime(seekCalendar);

                if (mProgressPopupWindow == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- null == mProgressPopupWindow");
                    return;
                }
                View contentView = mProgressPopupWindow.getContentView();
                if (contentView == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- contentView is null");
                    return;
                }
                // A width of 0 means the bubble was never measured, so it is not positioned.
                if (contentView.getMeasuredWidth() == 0) {
                    return;
                }
                TextView currentProgress = (TextView) contentView.findViewById(R.id.current_progress);
                if (!mProgressPopupWindow.isShowing()) {
                    // Centres the bubble over the seek bar. The x offset is half the width
                    // difference. The y offset lifts it by its own height, the bar's height and a
                    // 20-unit margin.
                    mProgressPopupWindow.showAsDropDown(mPlayerProgressBar,
                            (mPlayerProgressBar.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2,
                            -Utility.dip2sp(20) - contentView.getMeasuredHeight()
                                    - mPlayerProgressBar.getMeasuredHeight());
                }
                if (currentProgress != null) {
                    // The "00" pattern pads to two digits, so 9:05:03 shows as 09:05:03.
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    int hour = seekCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = seekCalendar.get(Calendar.MINUTE);
                    int second = seekCalendar.get(Calendar.SECOND);
                    String s = decimalFormat.format(hour)
                            + ":" + decimalFormat.format(minute)
                            + ":" + decimalFormat.format(second);
                    currentProgress.setText(s);
                }
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                // The playback controller is told a drag started, with the current time, so it can
                // hold playback updates while the user seeks.
                mPlaybackController.onSeekStateChanged(true, mPlaybackController.getCurrentTime());
                if (mProgressPopupWindow == null) {
                    View popLayout = View.inflate(getContext(), R.layout.current_progress_layout, null);
                    mProgressPopupWindow = new PopupWindow(popLayout,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mProgressPopupWindow.setBackgroundDrawable(new ColorDrawable());
                    // measure(0, 0) measures with unspecified size, so the bubble's width and
                    // height are known before it is first shown and onProgressChanged can centre
                    // it.
                    popLayout.measure(0, 0);
                    mProgressPopupWindow.setTouchable(true);
                    mProgressPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Consumes a touch only when it is outside the bubble and the popup is
                            // not focusable.
                            return event.getAction() == MotionEvent.ACTION_OUTSIDE
                                    && !mProgressPopupWindow.isFocusable();
                        }
                    });
                }

            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                // The end of the drag is reported with the time the drag reached, and the bubble
                // is closed.
                mPlaybackController.onSeekStateChanged(false, mPlaybackController.getCurrentTime());
                if (mProgressPopupWindow != null) {
                    mProgressPopupWindow.dismiss();
                }
            }
        });

    }

    /**
     * @desc setting DayNight mode
     */
    private void setDayNightMode(final int mode) {
        // Opens the device before sending the mode. The channel's stored mode changes only on the
        // success callback for E_BC_CMD_SET_ISP_DAY_NIGHT_MODE; failures, timeouts and open errors
        // leave it unchanged.
        final Channel channel = getCurrentChannel();
        if (channel == null) {
            Log.e(getClass().getName(), "(setDayNightMode) --- channel is null");
            return;
        }
        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                channel.remoteSetChannelIspDayNightMode(mode);
                UIHandler
                        .getInstance()
                        .addCallback(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object object, int i) {
                                channel.setDayNightMode(mode);
                            }

                            @Override
                            public void failCallback(Object object, int i) {

                            }

                            @Override
                            public void timeoutCallback(Object object, int i) {

                            }
                        });
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
    }

    private void gotoMainActivity() {
        // Pops the console back to live and resets the weak-password dialog flag before the
        // activity goes to the main page.
        PlayerActivity activity = (PlayerActivity) getActivity();
        if (activity != null) {
            gotoLive();
            onWillGoToOtherPage();
            activity.gotoMainActivity();
        }
    }

    private void onWillGoToOtherPage() {
        mIsUnsafeDialogAlreadyShown = false;
    }

    private void setListener() {
        // Assumes the host is a BaseActivity. onDestroy removes this listener and the two
        // callbacks.
        BaseActivity activity = (BaseActivity) getActivity();
        mAlarmLiveListener = new GoAlarmLiveListener();
        activity.addGoToAlarmLiveListener(mAlarmLiveListener);
        // Registered for all devices, so each handler filters by the current channel itself.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mHddCallbackDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE,
                mBaseChannelStatusObserver);
        addRecordEventListener();
    }

    private void addRecordEventListener() {
        // Created once and reused, so re-registering does not add a second instance.
        if (mRecordCallbackDelegate == null) {
            mRecordCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object object, int i) {
                    // 点击录像弹出提示
                    if (getIsInLandscape()) {
                        // In landscape the popup sits at screen height minus 210dp in live mode or
                        // 250dp in playback. In portrait it sits at 350dp, and adjustTop replaces
                        // that in portrait anyway. Example: a 1080px-high screen at density 2 in
                        // live mode gives 1080 − 420 = 660.
                        float bottom = getIsWorkingForLive()
                                ? (GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210))
                                : (GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(250));
                        showRecordPopup(Utility.dip2px(10), bottom, (String)object);
                    } else {
                        showRecordPopup(Utility.dip2px(10), Utility.dip2px(350), (String)object);
                    }
                    if (getIsWorkingForLive()){
                        reportEvent("liveRecordSucceed");
                    }else {
                        reportPbEventFb("playbackRecordSucceed");
                    }

                    // Insert the recorded file path and the device model into the DB
                    Channel channel = getCurrentChannel();
                    // The recorded path is stored with the device's model name, then the media
                    // scanner is told about the new file.
                    if (channel != null) {
                        DBManager.getInstance().addFileInfoByTypeAndPath(
                                channel.getDevice().getModelNameForWebUrl(), (String)object);
                    }
                    Utility.notifyFileSysUpdate(getContext(), (String)object);
                }

                @Override
                public void failCallback(Object object, int i) {
                }

                @Override
                public void timeoutCallback(Object object, int i) {
                }
            };
        }

        // The handler exists only after findViews, so registration is skipped if this runs
        // earlier.
        if (mUIHandler != null) {
            UIHandler.getInstance()
                    .addCallbackToAll(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);
        }
    }


    /**
     * @desc callback when console mode changed
     * @param lastConsoleMode the last console-mode
     * @param consoleMode the new console-mode
     */
    @Override
    public void onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE lastConsoleMode,
                                     PLAYER_MODE.SUB_CONSOLE_MODE consoleMode) {
        // The mode is stored first, because the calls below and the active controller's callbacks
        // read it through the getIsWorkingFor... queries.
        mConsoleMode = consoleMode;
        IPlayerChannelsController lastChannelsController = mCurrentChannelsController;

        //Switch channels controller to playback
        if (PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK == consoleMode) {
            //update controller state
            mCurrentChannelsController = mPlaybackController;
            mPreviewController.closeAllChannels();
            setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        } else {

            //update controller state
            mCurrentChannelsController = mPreviewController;
            // Going back to live stops playback. Live streams reopen only while the page is
            // visible, and they connect automatically unless the mobile-data reminder should be
            // shown first.
            mPlaybackController.closePlaybackAction();

            if (isFragmentVisible()) {
                // 用于控制是否连接视频
                boolean isActiveConnect = !CellularDataReminder.getInstance().shouldRemindCellularData();
                mPreviewController.handleAllChannels(isActiveConnect);
            }
        }

        // The bars and cells are rebuilt only when the controller actually changed. Settings are
        // hidden during playback.
        if (!lastChannelsController.equals(mCurrentChannelsController)) {
            //update playerBar Btn & playerBarState
            mPlayerController.updateAllCells();
            mPlayerBar.updateBarState();
            mNavigatorBar.updateNavigatorTitle();
            mNavigatorBar.setSettingVisible(!getIsWorkingForPlayback());
        }

    }
    @Override
    public void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE oldLiveMode, PLAYER_MODE.LIVE_SUB_MODE newLiveMode)
    {
        mLiveMode = newLiveMode;
        // The preview controller gets both modes so it can leave the old sub-console state and
        // enter the new one.
        mPreviewController.onLiveModeChanged(oldLiveMode,newLiveMode);
    }

    @Override
    protected void onFragmentVisible() {
        Log.d(getClass().getName(), "fortest (onFragmentVisible) --- ");
        super.onFragmentVisible();
        // Shows the player surface after 500 ms, if the fragment is still visible then. At the
        // same time it updates the time-lapse red dot for channels that support time-lapse.
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    mPlayerController.setPlayerVisible(View.VISIBLE);
                    if (getCurrentChannel() != null && getCurrentChannel().isSupportTimeLapse()) {
                        boolean isShowNewDot = !Utility.getShareFileData(GlobalApplication.getInstance(), "TIME_LAPSE_RED_DOT_SHOWN", false);
                        mNavigatorBar.setSettingsShowRedDot(isShowNewDot, true);
                    }
                }
            }
        }, 500);

        // Everything registered here is undone in onFragmentInVisible.
        GlobalApplication.getInstance().addNetworkObserver(this);
        // Runs before reloadControlChannels, which then rebuilds the grid.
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

        boolean isFirstTime = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", true);
        // The first-visit tips appear only when more than one channel is shown, and the preference
        // is cleared on that first showing.
        if (isFirstTime && 1 < getChannels().size()) {
            mPreviewTipsLayout.setVisibility(View.VISIBLE);
            Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_IS_FIRST_TIME_VISIT_PREVIEW_FRAGMENT", false);
        } else {
            mPreviewTipsLayout.setVisibility(View.GONE);
        }

        // Each channel's current stream type is saved as its last stream type.
        // previewVisibleChannel compares the two to bring back a stream changed elsewhere.
        for (Channel channel : mControlChannels) {
            channel.setLastSteamType(channel.getStreamType());
        }

        refreshAlarmStatus();

        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(mControlChannels);
        List<Device> devicelist = new ArrayList<>(devices);
        // Closes every battery device that has no channel in the grid.
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(devicelist);
        GlobalApplication.getInstance().acquireWakeLock();

        refreshNetWorkTipState();

        // The reminder covers the player content. Tapping a blank area toggles the landscape
        // controls, and Start plays the selected cell as if the bar's play button were pressed.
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
        // These three delegates are only active while the page is visible.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);

        // The current orientation is applied again in case it changed while the page was hidden.
        setIsLandscapeOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     *  Deselects the base station channels that are not bound to the base.
     */
    private void filterBaseUnbind() {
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
        // Undoes onFragmentVisible: hides the surface, closes live and playback streams, releases
        // the wake lock and removes the observers and callbacks.
        super.onFragmentInVisible();

        Log.d(TAG, " fortest ---(onFragmentInVisible)");

        mPlayerController.setPlayerVisible(View.GONE);

        mPreviewController.closeAllChannels();
        mPlaybackController.closePlaybackAction();

        mPlayerBar.hideBitrateBar();
        GlobalApplication.getInstance().releaseWakeLock();
        refreshAlarmStatus();
        GlobalApplication.getInstance().removeNetworkObserver(this);
        deleteChannelObservers();

        CellularDataReminder.getInstance().unregisterView(mPlayerController.getContentView());
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_REPORT_3G_4G_INFO, mMobileInfoListener);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);

        TimeoutMonitor.getInstance().unRegisterListener(mDeviceTimeoutListener);
    }

    private void refreshAlarmStatus() {
        if (mControlChannels != null) {
            // Asks the player controller to redraw each cell's alarm badge by index.
            for (int i = 0; i < mControlChannels.size(); i++) {
                mPlayerController.updateCellAlarmStatus(i);
            }
        }
    }

    public Boolean getIsLandscape() {
        return mIsLandscape;
    }

    public void setIsLandscapeOrientation(Boolean isLandscape) {
        // The flag is stored first, because the updates below read it.
        mIsLandscape = isLandscape;

        if (isLandscape) {
            // setFlags(value, mask) with mask FLAG_FULLSCREEN sets the flag in landscape and
            // clears it in portrait, where the value is 0.
            getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                0);
        }

        // Null checks allow this to run before findViews has created every view.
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

        // The network tip is hidden in landscape, and the top panel shows only in portrait.
        refreshNetWorkTipState();
        mPlayerBar.setTopPanelVisible(isLandscape ? false : true);

        // Only the active playback controller is told about the orientation.
        if (mCurrentChannelsController == mPlaybackController) {
            mPlaybackController.setOrientation(mIsLandscape);
        }
    }

    public void gotoChannelSelectFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Preview player mode 0 makes reloadControlChannels read the preview selection instead
            // of the alarm list, which mode 1 selects.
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

    private void reloadControlChannels() {
        // The selection before the reload is kept, so changes can be reported after the list is
        // replaced.
        Channel oldSelectedChannel = getCurrentChannel();
        List<Channel> channels;
        // Source order: a playbackBase argument shows only mNeedSelectChannel, player mode 1 shows
        // the alarm channels, and otherwise the preview selection is used.
        if (getArguments() != null && getArguments().getBoolean("playbackBase")) {
            channels = new ArrayList<>();
            channels.add(mNeedSelectChannel);
        } else if (1 == GlobalApplication.getInstance().getPreviewPlayerMode()) {
            channels = GlobalAppManager.getInstance().getAlarmSelChannels();
        } else {
            channels = GlobalAppManager.getInstance().getPreviewSelChannels();
        }

        // A null list keeps the old channels and observers unchanged.
        if (null == channels) {
            Log.e(TAG, "(reloadControlChannels) --- channels is nulll");
            return;
        }

        // Compared before the list is replaced. Only the count matters, so a different set of
        // channels of the same size counts as unchanged.
        boolean channelSizeChange = mControlChannels.size() != channels.size();
        // Observers come off the old list before it is replaced and go onto the new one, so no
        // channel outside the grid keeps reporting.
        deleteChannelObservers();
        mControlChannels = new ArrayList<>(channels);
        addChannelObservers();

        // A pending request wins over the saved selection.
        Channel needSelectChannel = mNeedSelectChannel;
        if (null == needSelectChannel) {
            needSelectChannel = getSavedSelectedChannel();
        }
        if (null != needSelectChannel) {
            // indexOf gives -1 if the wanted channel is not in the new list, and that index is
            // passed on as it is.
            int needSelectChannelIndex = mControlChannels.indexOf(needSelectChannel);
            mPlayerController.selectCellAtIndex(needSelectChannelIndex);
        }

        // The request is used once. An IPC device goes straight to single view.
        if (null != mNeedSelectChannel) {
            Device needSelectedDevice = mNeedSelectChannel.getDevice();
            if (null != needSelectedDevice && needSelectedDevice.getIsIPCDevice()) {
                setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
            }
            mNeedSelectChannel = null;
        }

        Channel newSelectedChannel = getCurrentChannel();
        // First check: report a new non-null selection that differs from the old one.
        if (null != newSelectedChannel && !newSelectedChannel.equals(oldSelectedChannel)) {
            onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
            Log.d(TAG, "reloadControlChannels: onSelectedChannelChanged 1");

        }

        // A changed count rebuilds the player views and may clamp the screen mode. Otherwise only
        // visibility changes are handled.
        if (channelSizeChange) {
            onChannelsCountChanged(mControlChannels.size());
        } else {
            onVisibleChannelsChanged();
        }

        // Second check: the rebuild may have moved the selection. The current channel is compared
        // with the result of the first check, or with the original selection if the first check
        // found none.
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
        // Each channel in the grid gets the preview, playback and talk observers.
        for (Channel channel : mControlChannels) {
            channel.addObserver(mPreviewObserver);
            channel.addObserver(mPlaybackObserver);
            channel.addObserver(mChannelTalkStateObserver);
        }
        // Devices come from a set, so a device with several channels in the grid is observed once.
        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(mControlChannels);
        for (Device device : devices) {
            device.addObserver(mDeviceObserver);
        }
    }

    private void deleteChannelObservers() {
        // Must run on the same list that addChannelObservers used, so it is called before
        // mControlChannels is replaced.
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

    private void onChannelsCountChanged(int newChannelSize) {
        // Views are reloaded first, then the screen mode is lowered if too few channels remain.
        mPlayerController.reloadPlayerViews();

        PLAYER_DEF.SCREEN_MODE currentMode = getScreenMode();
        // Example: 3 channels with NINE or SIXTEEN fall to FOUR, and 7 channels with SIXTEEN fall
        // to NINE. More than 9 channels keeps any mode. The player controller is set directly, so
        // the mode is not saved and no will or did change call is made.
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
        // The controller is told first, then every battery device that has no channel on the
        // current page is closed.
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
        GlobalAppManager.getInstance().closeAllBatteryExceptDevices(deviceLists);


    }

    private void onVisiblePlayerCellsChanged(int newPageIndex) {
        // If the selected cell is not on the new page, the first cell of that page becomes
        // selected. Example: 4 per page, cell 1 selected, and a move to page 2 selects cell 8.
        int cellsCountPerPage = getCellsCountPerPage();
        int selectIndex = mPlayerController.getSelectedCellIndex();
        Channel oldChannel = getChannelAtIndex(selectIndex);
        if (selectIndex < newPageIndex * cellsCountPerPage || selectIndex >= (newPageIndex+1) * cellsCountPerPage) {
            selectIndex = newPageIndex*cellsCountPerPage;
            mPlayerController.selectCellAtIndex(selectIndex);
        }
        Channel newChannel = getChannelAtIndex(selectIndex);
        // The visible channels and selection are reported only when the selection lands on a
        // different non-null channel.
        if (null != newChannel && !newChannel.equals(oldChannel)) {
            onVisibleChannelsChanged();
            onSelectedChannelChanged(oldChannel, newChannel);
        }
    }

    private void onSelectedChannelChanged(Channel oldChannel, Channel newChannel) {
        Log.d(TAG, "(onSelectedChannelChanged) --- ");
        // Saved first, so getSavedSelectedChannel restores it on the next reload.
        saveSelectedChannel(newChannel);
        mCurrentChannelsController.onSelectedChannelChanged(oldChannel, newChannel);

        // Only the live console rebuilds its menus for the new channel.
        if(mCurrentChannelsController == mPreviewController) {
            mConsolePreviewFragment.reloadMenus();
        }

        // Applies the shared sound switch to the new channel. When the switch is on but the new
        // channel encodes no audio, setIsSoundOn returns early and the audio player and buttons
        // are left as they were.
        setIsSoundOn(mIsSoundOn);
        mPlayerBar.updateBarState();
        mNavigatorBar.updateNavigatorTitle();
        if (getIsLandscape()) {
            mLandscapeController.updateCameraName();
            mLandscapeController.updateViews();
        }

        // In landscape playback the old cell's HDD overlay is cleared and the file table layout is
        // reset.
        if (getIsWorkingForPlayback() && getIsLandscape()) {
            mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(oldChannel), false, false, "");
            mLandscapeController.initFileTableLayoutManager();
        }

        checkSdCardAndShowTips();

        // The preview list page mirrors the effective sound state at the new channel's index.
        if (null != mUpdatePreviewListFragmentDelegate) {
            mUpdatePreviewListFragmentDelegate.updatePreviewListFragmentSoundState(mControlChannels.indexOf(newChannel), isSoundOn());
        }
    }

    private void saveSelectedChannel(Channel channel) {
        // A null channel is ignored, so the last real selection stays saved.
        if (channel != null) {
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", channel.getDeviceId());
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", channel.getChannelId());
        }
    }

    private Channel getSavedSelectedChannel() {
        // -1 is the default that means nothing is stored. If either id is missing, the result is
        // null.
        Integer deviceId = (Integer) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
        Integer channelId = (Integer) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_SELECTED_CHANNEL", -1);
        if (null != deviceId && null != channelId && -1 != deviceId && -1 != channelId) {
            return GlobalAppManager.getInstance().getChannelByDeviceIdAndChannelId(deviceId, channelId);
        }
        return null;
    }

    private void onSelectedPageChanged(final int fromIndex, final int toIndex) {
        // Debounce: each page change cancels the pending task and schedules a new one 500 ms
        // later, so a fast run of swipes only handles the last page.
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
        // Each mode action calls setScreenMode only when the mode differs. setScreenMode can still
        // refuse it because of the channel count or the controller.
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

    private void refreshNetWorkTipState() {

        BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
        // The tip shows only in portrait and only when the network type is NONE.
        boolean hasNetwork = BC_NET_TYPE.BCSDK_NET_TYPE_NONE != netType;
        if (hasNetwork || mIsLandscape) {
            mNetworkErrorTip.setVisibility(View.GONE);
        } else {
            mNetworkErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 声音按钮的点击处理
     *
     * @param isFromVertical 是否来自竖屏
     */
    private void btnSoundAction(boolean isFromVertical) {
        // The target is the opposite of the effective state. On a channel that encodes no audio,
        // the effective state is off, so a click targets on.
        boolean isSoundOnAfterClick = true;
        if (getCurrentChannel() != null) {
            // Marks the sound as set by the user, so the talk logic no longer restores the
            // pre-talk state.
            mIsControlSoundByUser = true;
            if (mIsSoundOn && getCurrentChannel().getDBChannelInfo().getIsEncodeAudio()) {
                isSoundOnAfterClick = false;
            }

            // Analytics names depend on the target state, whether the click came from portrait or
            // landscape, and the active controller.
            if (isSoundOnAfterClick) {
                if (isFromVertical) {
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveSoundOn");
                    } else {
                        reportPbEventFb("playbackSoundOn");
                    }
                } else {
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveFullremoteSoundOn");
                    } else {
                        reportPbEventFb("playbackFullSoundOn");
                    }
                }
            } else {
                if (isFromVertical) {
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveSoundOff");
                    } else {
                        reportPbEventFb("playbackSoundOff");
                    }
                } else {
                    if (mCurrentChannelsController == mPreviewController) {
                        reportEvent("liveFullremoteSoundOff");
                    } else {
                        reportPbEventFb("playbackFullSoundOff");
                    }
                }
            }

            // Turning sound on for a channel with no audio encoding changes nothing. A snackbar
            // explains why, and for admins it offers a shortcut to remote config; other users get
            // the user message and an empty action label.
            if (isSoundOnAfterClick && getCurrentChannel() != null && !getCurrentChannel().getDBChannelInfo().getIsEncodeAudio()) {
                boolean admin = getCurrentChannel().getDevice().getHasAdminPermission();
                Snackbar sb = Snackbar.make(getView(), admin ? Utility.getResString(R.string.live_page_record_audio_off_tip) : Utility.getResString(R.string.live_page_record_audio_off_tip_for_user), Snackbar.LENGTH_LONG)
                        .setAction(admin ? Utility.getResString(R.string.live_page_record_audio_off_go_enable) : "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getCurrentChannel() != null)
                                    goRemoteConfigForDevice(getCurrentChannel().getDevice());
                            }
                        });
                sb.setActionTextColor(Utility.getResColor(R.color.common_blue_text));
                sb.show();
            } else {
                // Otherwise the state is applied and the preview list page is told the selected
                // cell's new state.
                setIsSoundOn(isSoundOnAfterClick);
                if (mUpdatePreviewListFragmentDelegate != null) {
                    // 同步预览列表页面选中通道的声音状态
                    mUpdatePreviewListFragmentDelegate.updatePreviewListFragmentSoundState(mPlayerController.getSelectedCellIndex(), isSoundOn());
                }
            }
        }
    }

    /**
     * 设置声音开关，并同步音频播放及按钮状态
     * 当前通道未开启音频编码时不打开声音
     */
    private void setIsSoundOn(boolean isSoundOn) {
        // The comparison differs only when the request is on and the channel encodes no audio. In
        // that case nothing changes. Turning off is always applied.
        if (getCurrentChannel() != null) {
            Boolean isEncodeAudio = getCurrentChannel().getDBChannelInfo().getIsEncodeAudio();
            if (isSoundOn != (isSoundOn && isEncodeAudio)) {
                return;
            }
        }

        // The flag is static, so the new state holds for every player instance.
        mIsSoundOn = isSoundOn;
        if (mIsSoundOn) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }

        // Both the portrait and landscape buttons are refreshed, and the active controller is
        // told, for example so it can mute streams.
        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();

        mCurrentChannelsController.onSoundStateChanged(isSoundOn);
    }

    /**
     * 外部设置一个需要预览的设备，选中其第一个通道
     */
    public void setNeedPreviewDevice(Device needPreviewDevice) {
        // A null device or one with no channels leaves the request unchanged. Otherwise its first
        // sorted channel is selected on the next reload.
        if (needPreviewDevice == null || needPreviewDevice.getChannelCount() <= 0) {
            return;
        }
        mNeedSelectChannel = needPreviewDevice.getChannelAtIndexSorted(0);
    }

    /**
     * 外部设置一个需要预览的通道
     */
    public void setNeedPreviewChannel(Channel channel) {
        // Passing null clears the pending request.
        mNeedSelectChannel = channel;
    }

    //弱密码提示对话框，只显示一次
    public void showUnSafePasswordDialog() {
        // Shown once until onWillGoToOtherPage resets the flag. The dialog control is created
        // lazily and reused, and it is shown from a task posted to mUIHandler.
        if (mIsUnsafeDialogAlreadyShown) {
            return;
        }
        mIsUnsafeDialogAlreadyShown = true;

        String defaultString = Utility.getResString(R.string.live_page_unsafe_password_dialog_message);
        if (null == mNormalDialogControl) {
            mNormalDialogControl = new NormalDialogControl(BCPlayerFragment.this.getContext());
        }
        mNormalDialogControl.setMessage(defaultString);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mNormalDialogControl.showDialog();
                // Both buttons only hide the dialog.
                mNormalDialogControl.setDialogDelegate(new NormalDialogControl.DialogDelegate() {
                    @Override
                    public void okClick(View view) {
                        mNormalDialogControl.hideDialog();
                    }

                    @Override
                    public void cancelClick(View view) {
                        mNormalDialogControl.hideDialog();
                    }
                });
            }
        });
    }

    /**
     * 处理收到的报警直播消息
     */
    public void goSeeAlarmLive() {
        // The order matters: sub-fragments are popped, the console goes back to live and live
        // streams close before the grid reloads, so the reload and alarm badges use the new alarm
        // channel list.
        if (mPreviewController != null) {
            backToBottomFragment();

            gotoLive();
            mPreviewController.closeAllChannels();
            reloadControlChannels();
            refreshAlarmStatus();
        }
    }

    /**
     * 处理收到的报警回放消息
     */
    public void goSeeAlarmPlayback() {
        if (mPreviewController != null) {
            // Streams close first. The selection is read before and after the reload and compared
            // by reference, and the result tells the console whether the alarm opened a different
            // channel.
            mPreviewController.closeAllChannels();
            Channel formerChannel = getCurrentChannel();
            reloadControlChannels();
            refreshAlarmStatus();
            Channel newChannel = getCurrentChannel();
            if (mConsolePreviewFragment != null) {
                mConsolePreviewFragment.goSeeAlarmPlayback(formerChannel != newChannel);
            }
        }
    }

    //    判断是否需要显示推送的套路
    public boolean isShowPushSnackBar(ArrayList<Channel> channels) {
        // Returns false only when live mode is showing, the notification is for exactly one
        // channel, and the current page shows exactly that one channel. Otherwise the snackbar is
        // shown.
        boolean isNeedNotifyPush = true;

        // 若当前在直播界面，且当前页只显示了需要通知的那一个频道，就不显示
        if (getIsWorkingForLive() && isFragmentVisible()) {
            if (mPreviewController == null) {
                return isNeedNotifyPush;
            }

            List<Channel> currentChannels = mPreviewController.getCurrentPageChannels();
            if (channels != null && channels.size() == 1 && currentChannels != null && currentChannels.size() == 1) {
                Channel channel = channels.get(0);
                if (currentChannels.contains(channel)) {
                    Log.d(getClass().getName(), "fortest11 (isShowPushSnackBar) --- isNeedNotifyPush = false;");
                    isNeedNotifyPush = false;
                }
            }
        }
        return isNeedNotifyPush;
    }

    /**
     * 来自预览页面的消息
     *
     * @param isOpen  是否开启（点击的声音图标当前是否是闭音状态）
     * @param channel 当前点击的通道序号
     */
    @Override
    public void onChannelSoundChange(boolean isOpen, int channel) {
        // Opening sound from the preview list first selects that channel, so the sound applies to
        // it. The shared switch is not changed here; only the buttons and the active controller
        // are updated.
        if(isOpen) {
            setCurrentPageFromPreviewListFragment(channel);
        }
        getCurrentChannel();
        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();
        mCurrentChannelsController.onSoundStateChanged(isOpen);

        reportEvent("player", "liveImmersiveAudioBtn");

    }

    /**
     * 设置音频播放状态
     */
    public void setAudioPlayerState(boolean isPlay) {
        // Only starts or stops the audio player. The sound flag and buttons are not changed.
        if (isPlay) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }

    }

    /**
     * 刷新当前界面的预览状态
     * 主要是判断那些是当前要显示的频道
     */
    public void previewVisibleChannel() {
        Log.d(TAG, "previewVisibleChannel: ");
        // Decides stream work for each grid channel. Channels that are visible or shown in
        // picture-in-picture are opened or re-streamed, and the others are stopped or closed.
        if (isDetached()) {
            return;
        }

        final List<Channel> visibleChannels = getVisibleChannels();

        HashSet<Device> visibleDevices = GlobalAppManager.getDevicesForChannels(visibleChannels);

        for (final Channel channel : mControlChannels) {
            if (visibleChannels.contains(channel) || channel.isPreviewOnPictureInPicture()) {
                // -1 means no stream type is set yet. A type that differs from the saved last type
                // is restored and live is restarted on that stream.
                if (-1 != channel.getStreamType() && channel.getStreamType() != channel.getLastSteamType()) {
                    channel.setStreamType(channel.getLastSteamType());
                    channel.getDevice().openDeviceAsync();
                    // The restart is posted to the device after openDeviceAsync and checks the
                    // device state when it runs. Any state other than OPEN_SUCCEED marks the
                    // channel as failed.
                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                                if (channel.isLiveOpen()) {
                                    channel.stopLive();
                                    // Waits 10 ms between stopping and starting the live stream.
                                    Utility.threadSleep(10);
                                }
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                                boolean res = channel.startLive();
                                if (!res) {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }

                                // Mute follows the effective sound state when the stream starts.
                                channel.setLiveMute(!isSoundOn());
                                Utility.threadSleep(10);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        }
                    });
                } else if (!channel.isLiveOpen()
                        // 设备需要显示设置向导时不自动预览
                        && !channel.getDevice().getIsShowSetupWizard()) {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                    channel.getDevice().openDeviceAsync();

                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                                Log.d(TAG, "run: previewVisibleChannel startLive");
                                boolean res = channel.startLive();
                                if (!res) {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }

                                channel.setLiveMute(!isSoundOn());
                                Utility.threadSleep(10);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        }
                    });
                }
            } else {
                // A hidden channel whose device also has a visible channel is handled by device
                // type: a battery device is closed as a whole, and any other device stops only
                // this channel's live stream. A device with no visible channel is closed.
                if (visibleDevices.contains(channel.getDevice())) {
                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            // 如果是电池设备，就关闭整个设备
                            if (channel.getDevice().isBatteryDevice()) {
                                channel.getDevice().closeDeviceAsync();
                            } else {
                                channel.getDevice().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        channel.stopLive();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // closeDevice是异步接口，可以直接在主线程处理
                    channel.getDevice().closeDeviceAsync();
                }
            }
        }
    }

    /**
     * 全屏/横屏后点击返回按钮
     */
    private void onLandscapeBackClick() {
        // Forces portrait now and brings back user-controlled rotation after 5 seconds, if the
        // page is still in portrait and not hidden. Setting it at once would let a device still
        // held sideways rotate straight back to landscape.
        boolean isPortrait = !mIsLandscape ;
        if (!isPortrait) {
            try {
                mPlayerBar.setTopPanelVisible(true);
                // 先切换为竖屏
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                // 五秒钟后恢复为跟随用户设置旋转
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == getActivity()) {
                            Log.e(TAG, "(run) --- mActivity is null");
                            return;
                        }
                        if (!getIsLandscape() && !isHidden()) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                    }
                }, 5000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fixAudioPlayer() {
        // Applies the current shared sound switch to the audio player and buttons again.
        setIsSoundOn(mIsSoundOn);
    }

    /**
     * 检查当前通道的sd卡和硬盘情况，并显示对应提示图
     */
    private void checkSdCardAndShowTips() {
        // Needs a current channel and a device whose abilities have been fetched at least once.
        // Otherwise the tips stay as they are.
        Log.d(TAG, "checkSdCardAndShowTips: ");
        final Channel channel = getCurrentChannel();
        if (channel == null) {
            return;
        }
        final Device device = channel.getDevice();
        if (device == null) {
            return;
        }

        if (device.getDeviceAbilityInfo() == null || !device.getDeviceAbilityInfo().getIsEverHaveAbility()) {
            return;
        }

        boolean isNoHDD = false;
        // 没有检测到硬盘
        if (1 == device.getPlaybackHddState()) {
            isNoHDD = true;
        }

        // 硬盘未格式化
        boolean isNeedToFormat = false;
        if (2 == device.getPlaybackHddState()) {
            isNeedToFormat = true;
        }

        final boolean isSupportSdCard = device.getIsSupportSDCard();

        if (getContext() != null) {
            //加载SD卡插槽图
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                    .imageDownloader(new BaseImageDownloader(getContext(), 8000, 5000)) // connectTimeout (8 s), readTimeout (5 s)
                    .build();
            ImageLoader.getInstance().init(config);

            if (isNoHDD) {
                // The load is asynchronous. Both callbacks check the channel is still current, so
                // a late result does not show tips for a channel the user has left.
                ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(device), getImageOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        if (channel.equals(getCurrentChannel())) {
                            // If the slot image fails to load, the tip is shown without a picture.
                            // Landscape playback marks the cell as errored without text.
                            mConsolePreviewFragment.showNoHddTipsLayout(null, false, isSupportSdCard);
                            if (getIsWorkingForPlayback() && getIsLandscape()) {
                                mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, false, "");
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (channel.equals(getCurrentChannel())) {
                            mConsolePreviewFragment.showNoHddTipsLayout(bitmap, true, isSupportSdCard);
                            if (getIsWorkingForPlayback() && getIsLandscape()) {
                                String errorTipsText = "";
                                // The cell text names an SD card or an HDD, depending on what the
                                // device supports.
                                if (isSupportSdCard) {
                                    errorTipsText = Utility.getResString(R.string.live_no_sd_card_tip);
                                } else {
                                    errorTipsText = Utility.getResString(R.string.live_no_hdd_tip);
                                }
                                mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), true, true, errorTipsText);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });

            } else if (isNeedToFormat) {
                mConsolePreviewFragment.showHddNotFormatTipsLayout();
            } else {
                mConsolePreviewFragment.hideHddErrorTipsLayout();
                mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
            }


        }
    }

    /**
     * 通用的加载SDCard读入图片配置
     */
    public DisplayImageOptions getImageOption() {
        // Images are sampled down by powers of two, cached in memory and on disk, and decoded as
        // RGB_565 at 2 bytes per pixel. Example: a 400×300 slot image uses 240,000 bytes, against
        // 480,000 with ARGB_8888.
        DisplayImageOptions options;
        // 缩放比，缓存，Bitmap的一些属性

        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)//内存缓存
                .cacheOnDisk(true)//外存缓存
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)//565模式
                .build();

        return options;
    }

    /**
     * 设置大图的当前显示通道
     *
     * @param index 选中的位置
     */
    public void setCurrentPageFromPreviewListFragment(int index) {
        // Records the channel at the index as the pending request. The request is not cleared
        // here, so the next reloadControlChannels selects it again.
        Log.d(TAG, "setCurrentPageFromPreviewListFragment:  index = " + index);

        setNeedPreviewChannel(getChannelAtIndex(index));
        Channel oldSelectedChannel = getCurrentChannel();
        Channel needSelectChannel = mNeedSelectChannel;
        if (needSelectChannel == null) {
            needSelectChannel = getSavedSelectedChannel();
        }
        // The cell is selected when a pending or saved channel exists, and a change to a different
        // non-null channel is reported.
        if (needSelectChannel != null) {
            mPlayerController.selectCellAtIndex(index);
        }
        Channel newSelectedChannel = getCurrentChannel();
        if (newSelectedChannel != null && !newSelectedChannel.equals(oldSelectedChannel)) {
            onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
        }
    }

    public void setPlayerFragmentController(UpdatePreviewListFragmentDelegate updatePreviewListFragmentDelegate) {
        // Stores the preview list delegate. A null value is allowed, and the delegate is read
        // later.
        mUpdatePreviewListFragmentDelegate = updatePreviewListFragmentDelegate;
    }

    private void goRemoteConfigForDevice(Device device) {
        // Sets the global edit device and channel that the remote config screen reads, switches
        // the console back to live, and then starts RemoteActivity 150 ms later.
        if (null == device) {
            Log.e(getClass().getName(), "(goRemoteConfigForDevice) --- device is null");
            return;
        }

        final Channel currentChannel = getCurrentChannel();
        if (currentChannel != null) {
            // 切换到直播页面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gotoLive();
                }
            });
            device.initRemoteManagerOfDeviceAndChannels();
            GlobalAppManager.getInstance().setEditDevice(device);
            GlobalAppManager.getInstance().setEditChannel(currentChannel);

            // The launch happens only while the page is visible. Other battery devices are closed
            // first, so only the device being configured stays open.
            if (isVisible()) {
                reportEvent("listRemoteConfig");
                mUpdatePreviewListFragmentDelegate.disallowCloseDevice();
                GlobalAppManager.getInstance().closeBatteryDevicesExcept(device);
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), RemoteActivity.class));
                    }
                }, 150);
            }
        }
    }

    private void dayNightClick() {
        // The dialog starts on the channel's current mode. On dismiss, a changed mode is reported
        // (0 auto, 1 colour, 2 black by the event names) and sent; an unchanged mode sends
        // nothing.
        if (getCurrentChannel() != null) {
            mMoreButtonPopupWindow.dismiss();
            reportEventFb("liveColorMode");
            final DayNightDialog dayNightDialog = new DayNightDialog(getContext());
            final int mode = getCurrentChannel().getDayNightMode();
            dayNightDialog.setMode(mode);
            dayNightDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int modeToSet = dayNightDialog.getMode();
                    if (mode != modeToSet) {
                        switch (modeToSet) {
                            case 0:
                                reportEventFb("liveColorModeAuto");
                                break;
                            case 1:
                                reportEventFb("liveColorModeColor");
                                break;
                            case 2:
                                reportEventFb("liveColorModeBlack");
                                break;
                            default:
                                break;
                        }
                        setDayNightMode(modeToSet);
                    }
                }
            });
            dayNightDialog.show();
        }
    }

    /**
     * 获取当前要显示的通道序号
     */
    public int getFirstSelectedChannelIndex() {
        // The pending channel's position in the grid, or -1 if there is none or it is not in the
        // list.
        Log.d(TAG, "getFirstSelectedChannelIndex:  " + mControlChannels.indexOf(mNeedSelectChannel));
        return mControlChannels.indexOf(mNeedSelectChannel);
    }

    public void setScrollDelegate(ConsolePreviewFragment.GoToPreviewListFragmentDelegate goToPreviewListFragmentDelegate) {
        // Stored here and passed to the console preview fragment, which exists from construction.
        mGoToPreviewListFragmentDelegate = goToPreviewListFragmentDelegate;
        mConsolePreviewFragment.setScrollDelegate(mGoToPreviewListFragmentDelegate);
    }

    private class E1UpgradeCallback implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret)
        {
            // Handles a device's report of new cloud firmware. The callback object is cast to
            // Device, and devices without a firmware URL are ignored.
            final Device device = (Device) callbackObj;
            if (!TextUtils.isEmpty(device.getSupportCloudNewFirmwareUrl()))
            {
                // The user's storage plan is fetched asynchronously. The prompt appears only if
                // the user never chose to ignore it, the plan has not expired, and the device is
                // in both the plan's device list and the cloud-bound list.
                new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                    @Override
                    public void onConfirm(UserStoragePlanRequest.Bean bean)
                    {
                        boolean isE1DialogIgnored = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", false);
                        if (isE1DialogIgnored)
                        {
                            return;
                        }
                        // The plan counts as active when its expiry time is after now in
                        // milliseconds.
                        boolean isVipAvailable = bean.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis() > 0;
                        List<String> vipDeviceList = bean.getDevices();
                        List<String> cloudDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
                        boolean isCloudDevice = (cloudDeviceList != null && cloudDeviceList.contains(device.getDeviceUid()));
                        if (vipDeviceList.contains(device.getDeviceUid()) && isVipAvailable && isCloudDevice)
                        {
                            doUpgrade(device);
                        }
                    }

                    @Override
                    public void onReject(int code, String message)
                    {

                    }
                }).sendRequestAsync();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret)
        {
            //Do nothing
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret)
        {
            //Do nothing
        }
    }

    protected void doUpgrade(final Device device)
    {
        // The flag keeps a second dialog from stacking. The dialog cannot be cancelled, so one of
        // the two buttons clears the flag.
        if (!mE1DialogShowing && !isDetached() && getContext() != null)
        {
            new BCDialogBuilder(getContext())
                    .setMessage(String.format(Utility.getResString(R.string.update_device_dialog_message), device.getDeviceName()))
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            goToUpgradeDevice(device);
                            mE1DialogShowing = false;
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mE1DialogShowing = false;
                            dialog.dismiss();
                            // Cancel saves the ignore choice, so later firmware reports no longer
                            // prompt.
                            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", true);
                        }
                    })
                    .setCancelable(false)
                    .show();
            mE1DialogShowing = true;
        }
    }

    private void goToUpgradeDevice(Device device)
    {
        // Sets the global edit device and its first unsorted channel, which the update screen
        // reads. If the global current channel is in low power, only a warning dialog appears.
        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
        Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (globalChannel != null && globalChannel.mIsLowPower)
        {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create().show();
        }
        else
        {
            Intent intent = new Intent(getContext(), CloudUpdateDeviceActivity.class);
            getContext().startActivity(intent);
        }
    }

    // Runnables
    private class PlaybackStatusChangeRunnable implements Runnable
    {
        /**
         * Channel whose playback status changed. The runnable ignores it unless playback mode is
         * active and the channel is still in the grid.
         */
        Channel mChannel = null;

        public PlaybackStatusChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            /*
             *  Update playback model for both portrait and landscape.
             */
            if (mChannel == null) {
                Log.e(TAG, "(run) --- channel is null");
                return;
            }

            if (getIsWorkingForPlayback() == false) {
                // Not in playback mode
                return;
            }

            int index = mControlChannels.indexOf(mChannel);
            if (-1 != index)
            {
                // Refreshes playback state, the channel's cell, the bars and the landscape play
                // state together, so portrait and landscape agree.
                mPlaybackController.onPlaybackStatusChanged();
                mPlayerController.updateCellStatus(index);
                mPlayerBar.updateBarState();
                mNavigatorBar.updateNavigatorTitle();
                mLandscapeController.updateAllPlayState();
            }
        }
    }

    /**
     * Refreshes record indicators for a grid channel in playback mode, both on its cell and on the
     * portrait and landscape record buttons.
     */
    private class PlaybackRecordChangeRunnable implements Runnable
    {
        Channel mChannel = null;

        public PlaybackRecordChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            /*
             *  Update record button status for both portrait and landscape.
             */
            if (mChannel == null) {
                Log.e(TAG, "(run) --- bundle or channel is null");
                return;
            }

            if (getIsWorkingForPlayback() == false) {
                // Not in playback mode
                return;
            }

            int index = mControlChannels.indexOf(mChannel);
            if (-1 != index)
            {
                mPlayerController.updateCellRecordStatus(index);
                mPlayerBar.updateRecordButtonState();
                mLandscapeController.updateRecordButtonState();
            }
        }
    }

    private class PlaybackAudioChangeRunnable implements Runnable
    {
        Channel mChannel = null;
        BCAudioData mAudioData = null;

        /**
         * The audio data is cloned when the callback arrives, so the posted runnable plays the
         * data from that callback.
         */
        public PlaybackAudioChangeRunnable(Channel channel)
        {
            mChannel = channel;
            BCAudioData audioData = mChannel.getPlaybackAudioData();
            if (audioData != null) {
                mAudioData = (BCAudioData) audioData.clone();
            }
        }

        @Override
        public void run()
        {
            if (mChannel == null || mAudioData == null)
            {
                return;
            }
            Device device = mChannel.getDevice();
            if (device == null)
            {
                return;
            }

            // Push audio data only if audio is on
            if (getIsWorkingForPlayback() == true && true == mIsSoundOn )
            {
                mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
                mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    }

    /**
     * Handles new playback frames for the current channel, which the observer filters before
     * posting.
     */
    private class PlaybackVideoChangeRunnable implements Runnable
    {
        Channel mChannel = null;

        public PlaybackVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            /*
             *  Update video frame for both portrait and landscape and for all channels.
             */
            if (mChannel == null) {
                Log.e(TAG, "(run) --- bundle or mChannel is null");
                return;
            }

            int index = mControlChannels.indexOf(mChannel);
            if(-1 == index) {
                return;
            }

            // Frames are handled only while the stream is open or waiting. A frame that arrives
            // while waiting moves the status to open-success, which removes the loading mask.
            if (Channel.PLAYBACK_STATUS_OPEN_SUCCESS == mChannel.getPlaybackStatus()
                    || Channel.PLAYBACK_STATUS_WAITING_STREAM == mChannel.getPlaybackStatus())
            {
                //When buffer is finished while playing record, we need to set status as VIDEO_OK to disable status masks.
                if (mChannel.getPlaybackFrameData() != null) {
                    if (Channel.PLAYBACK_STATUS_WAITING_STREAM == mChannel.getPlaybackStatus()) {
                        //When EOF and frameData contains data,we have buffer to play, so removing status mask.
                        mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_OPEN_SUCCESS);
                    }
                }

                mPlaybackController.onPlaybackVideoDataChanged(mChannel);
                mPlayerController.updateCellImageData(index);
            }
        }
    }

    /**
     * Mirrors a channel's floodlight report onto the player bar, if the channel is still in the
     * grid.
     */
    private class FloodlightChangeRunnable implements Runnable{
        Channel mChannel = null;

        public FloodlightChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            //Update the floodlight state in the player bar.
            if (mChannel == null) {
                Log.e(TAG, "(run) --- channel is null");
                return;
            }

            if (mControlChannels == null)
            {
                return;
            }

            int index = mControlChannels.indexOf(mChannel);
            if(-1 == index) {
                return;
            }

            if (mConsolePreviewFragment != null)
            {
                mPlayerBar.updateFloodlightState(mChannel.isFloodlightOpen());
            }
        }
    }

    /**
     * Redraws the alarm badge of a channel's cell, if the channel is still in the grid.
     */
    private class AlarmStateChangeRunnable implements Runnable
    {
        Channel mChannel = null;

        public AlarmStateChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }

        @Override
        public void run()
        {
            //Update the alarm state of the channel's cell.
            if (mChannel == null)
            {
                Log.e(TAG, "(run) --- channel is null");
                return;
            }

            if (mControlChannels == null)
            {
                return;
            }

            int index = mControlChannels.indexOf(mChannel);
            if(-1 == index)
            {
                return;
            }

            mPlayerController.updateCellAlarmStatus(index);

        }
    }

    /**
     * PopUpWindows going to show
     */
    class PipPopupWindow extends PopupWindow{

        /**
         * Popup behind the right navigator button, with channel select, day/night, immersive
         * preview list and picture-in-picture actions. The picture-in-picture tips layout and the
         * black mask belong to the first-time hint.
         */
        View mContentView;
        View mSelectButton;
        View mEnterPictureInPictureButton;
        View mPipTipsLayout;
        private final View mDayLight;
        private final View mImmersive;

        private boolean mIsForPlayback;
        boolean mIsNeedToShow;
        boolean mIsFirstTimeShowPipButton;


        PipPopupWindow(int width, int height)
        {
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.player_more_button_layout, null);
            mSelectButton = mContentView.findViewById(R.id.select_channel_button);
            mDayLight = mContentView.findViewById(R.id.ll_day_night);
            // Day/night shows only when the current channel supports it. setIsPlayback also sets
            // this visibility each time the popup is shown.
            mDayLight.setVisibility(getCurrentChannel() != null && getCurrentChannel().isSupportDayNightMode() ? View.VISIBLE : View.GONE);
            mDayLight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dayNightClick();
                }
            });
            mImmersive = mContentView.findViewById(R.id.ll_immersive);
            mImmersive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The immersive entry works only when a scroll delegate was set through
                    // setScrollDelegate.
                    if (mGoToPreviewListFragmentDelegate != null) {
                        mMoreButtonPopupWindow.dismiss();
                        mGoToPreviewListFragmentDelegate.goToPreviewListFragment();
                    }
                }
            });

            mEnterPictureInPictureButton = mContentView.findViewById(R.id.enter_picture_in_picture_button);

            mPipTipsLayout = mContentView.findViewById(R.id.pip_tips_layout);

            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFocusable(true);
            setTouchable(true);

            mSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreButtonPopupWindow.dismiss();
                    gotoChannelSelectFragment();
                }
            });

            mEnterPictureInPictureButton.setVisibility(View.VISIBLE);
                mEnterPictureInPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        /*
                         *  jump to PlayerPictureInPictureActivity properly
                         */
                        mMoreButtonPopupWindow.dismiss();

                        // The channel is marked as shown in picture-in-picture before the activity
                        // starts, so previewVisibleChannel keeps its stream open. The ids and
                        // sound state go in the intent, and every other activity is then finished.
                        getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                        Intent currentIntent = new Intent(getActivity(), PlayerPictureInPictureActivity.class);
                        currentIntent.putExtra("CHANNEL_ID", getCurrentChannel().getChannelId());
                        currentIntent.putExtra("DEVICE_ID", getCurrentChannel().getDeviceId());
                        currentIntent.putExtra("IS_SOUND_ON", isSoundOn());
                        getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                        startActivity(currentIntent);
                        if(getActivity()!=null){
                            reportEvent("player", "liveEnterPicInPic");
                            GlobalApplication.getInstance().finishAllActivityExceptPipActivity();
                        }
                    }
                });

            mPipTipsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });

            setContentView(mContentView);

            setWidth(width);
            setHeight(height);
            setFocusable(false);

            // Saved flag for the first-time picture-in-picture hint. It defaults to true, meaning
            // the hint has not been shown yet.
            mIsFirstTimeShowPipButton = Utility.getShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", true);
            Log.d(TAG, "PipPopupWindow: mIsFirstTimeShowPipButton = " + mIsFirstTimeShowPipButton);
        }

        public void showPipButtonAccordingToChannelSizeAndAndroidVersion(){
            // Picture-in-picture needs Android O or later and at least one channel. In playback,
            // the visibility set by setIsPlayback stays.
            if(!mIsForPlayback){
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O&&getChannels()!=null&&getChannels().size()!=0) {
                    mEnterPictureInPictureButton.setVisibility(View.VISIBLE);
                }else{
                    mEnterPictureInPictureButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
            // Dismissing also hides the first-time mask and hint if they are showing.
            if (mBlackColorMask.getVisibility() == View.VISIBLE || mPipTipsLayout.getVisibility() == View.VISIBLE) {
                mBlackColorMask.setVisibility(View.GONE);
                mPipTipsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void showAsDropDown(View anchor)
        {
            // The first-time hint shows once, on Android O or later with channels. The saved flag
            // is cleared at that moment, so the hint does not return.
            if (mIsFirstTimeShowPipButton && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)&&getChannels()!=null&&getChannels().size()!=0){
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", false);
                mIsFirstTimeShowPipButton = false;
                mBlackColorMask.setVisibility(View.VISIBLE);
                mPipTipsLayout.setVisibility(View.VISIBLE);
            }

            // The touch-block mask appears with the popup and hides itself on the next touch.
            mPipScreenTouchBlockMask.setVisibility(View.VISIBLE);
            super.showAsDropDown(anchor);
        }

        public void setIsPlayback(boolean isForPlayback)
        {
            // Playback hides day/night, picture-in-picture and immersive, and live shows all
            // three.
            mIsForPlayback = isForPlayback;
            mDayLight.setVisibility(isForPlayback ? View.GONE : View.VISIBLE);
            mEnterPictureInPictureButton.setVisibility(isForPlayback ? View.GONE : View.VISIBLE);
            mImmersive.setVisibility(isForPlayback ? View.GONE : View.VISIBLE);
        }
    }


    /////////////////////// Sub Console Mode Support Start /////////////////////////////////////
    private class ConsoleStateChangeListener implements FragmentManager.OnBackStackChangedListener
    {
        /**
         * Name of the top back-stack entry after the last change, or null when the stack was
         * empty. Only empty-to-one and back-to-empty transitions change the mode. Example: pushing
         * the PTZ console from empty sets PTZ mode, and popping to empty goes back to MAIN.
         */
        private String mLastName;
        @Override
        public void onBackStackChanged()
        {
            FragmentManager fm = getChildFragmentManager();
            if (fm == null)
            {
                return;
            }
            String curName = null;
            int count = fm.getBackStackEntryCount();
            if (count == 0)
            {
                // When the stack empties, the name of the last top entry decides which mode is
                // left. A name that matches none of the four consoles changes nothing.
                if (ConsolePlaybackFragment.class.getName().equals(mLastName))
                {
                    onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK, PLAYER_MODE.SUB_CONSOLE_MODE.LIVE);
                }
                else if (ConsolePTZFragment.class.getName().equals(mLastName))
                {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.PTZ, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                }
                else if (ConsoleClipFragment.class.getName().equals(mLastName))
                {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.CLIP, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                }
                else if (ConsoleTalkFragment.class.getName().equals(mLastName))
                {
                    onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.TALK, PLAYER_MODE.LIVE_SUB_MODE.MAIN);
                }
            }
            else
            {
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
                curName = backStackEntry.getName();
                // A push onto a non-empty stack does not change the mode, so deeper sub-fragments
                // keep the current mode. The top entry's name is still recorded.
                if (mLastName == null)
                {
                    // Entering a sub console
                    if (curName.equals(ConsolePlaybackFragment.class.getName()))
                    {
                        // Go to Playback mode. From Live mode.
                        reportEvent("livePlayback");
                        onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE.LIVE, PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK);
                    }
                    else if (curName.equals(ConsoleClipFragment.class.getName()))
                    {
                        reportEvent("liveClip");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.CLIP);
                    }
                    else if (curName.equals(ConsolePTZFragment.class.getName()))
                    {
                        reportEvent("livePtz");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.PTZ);
                    }
                    else if (curName.equals(ConsoleTalkFragment.class.getName()))
                    {
                        reportEvent("liveTalk");
                        onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE.MAIN, PLAYER_MODE.LIVE_SUB_MODE.TALK);
                    }
                }
            }
            mLastName = curName;
        }
    }


    public void setPlayerVisible(int visibility)
    {
        // Shows or hides the player surface on the player controller.
        mPlayerController.setPlayerVisible(visibility);
    }


    /*************************************************************************************
     *  Runnable when device play state changed
     *************************************************************************************/
    /**
     * When play state change will call runnable
     */
    private class PreviewStatusChangeRunnable implements Runnable{

        /**
         * Channel whose live status changed.
         */
        Channel     mChannel = null;
        /**
         * The constructor of PreviewStatusChangeRunnable
         * @param channel
         */
        public PreviewStatusChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }

            // A base channel that opened successfully gets a fresh online-info record stamped with
            // the current time. This happens before the live-mode check, so it runs in any mode.
            if(mChannel.getIsBaseChannel() && Channel.PREVIEW_STATUS_OPEN_SUCCESS == mChannel.getPreviewStatus()){
                mChannel.setOnlineInfo(new DeviceOnlineInfo(System.currentTimeMillis()));
            }
            if(!getIsWorkingForLive()){
                return;
            }
            // Channels no longer in the grid are ignored.
            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }
            // Refresh preview
            mPlayerController.updateCellStatus(channelIndex);
            // Refresh play UI
            mPlayerBar.updateBarState();
            mLandscapeController.updateAllPlayState();
            mNavigatorBar.updateNavigatorTitle();

            Channel selectionChannel = getCurrentChannel();
            // For the selected channel, the poor-network tip is reset while video plays and hidden
            // in any other state.
            if(null != selectionChannel && selectionChannel.equals(mChannel)) {
                if (Channel.PREVIEW_STATUS_OPEN_SUCCESS == mChannel.getPreviewStatus()) {
                    //show player tips while video is playing
                    mPlayerStreamTip.reset();
                } else {
                    //hide player tips otherwise
                    mPlayerStreamTip.hideTip();
                }
            }

        }
    };

    /**
     * When device preview video data change will call this runnable
     */
    private class PreviewVideoChangeRunnable implements Runnable{

        /**
         * Channel with a new live frame. Every grid channel posts this, because each cell draws
         * its own frames.
         */
        Channel                     mChannel;
        /**
         * The constructor.
         * @param channel
         */
        public PreviewVideoChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- bundle or mChannel is null");
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }
            // The first frame that arrives while waiting for the stream moves the status to
            // open-success, which removes the loading mask.
            if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus() &&
                    null != mChannel.getPreviewFrameData()) {
                mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
            }
            mPlayerController.updateCellImageData(channelIndex);

            // The delay tip applies only to the selected channel, and not when it is already on
            // the fluent or crop stream.
            if(mChannel.equals(getCurrentChannel()) && Channel.CHANNEL_STREAM_FLUENT != mChannel.getStreamType()
                    && Channel.CHANNEL_STREAM_CROP != mChannel.getStreamType()){
                mUIHandler.post(new Runnable() {
                    public void run() {
                        PREVIEW_DEF.DELAY_STATE delayState = mChannel.getPreviewDelayState();
                        switch (delayState) {
                            case NODELAY:
                                mPlayerStreamTip.hideTip();
                                break;
                            // The tip suggests the fluent stream, or the balanced stream when the
                            // channel is on the clear stream and supports an extended stream. The
                            // suggested name is highlighted in orange inside the tip.
                            case DELAY:{
                                String strMsg = Utility.getResString(R.string.live_page_toolbar_stream_fluent);
                                if(Channel.CHANNEL_STREAM_CLEAR == mChannel.getStreamType() && mChannel.getIsSupportExtenStream()){
                                    strMsg = Utility.getResString(R.string.live_page_toolbar_stream_balanced);
                                }
                                String strTip = String.format(Utility.getResString(R.string.live_page_toolbar_stream_change_tip), strMsg);
                                final CharSequence complexTip = Utility.highlightPartOfTextView(strTip, strMsg, R.color.orange);
                                if(null != complexTip){
                                    mPlayerStreamTip.showTip(complexTip);
                                }
                            }
                                break;
                            case UNKNOW:
                                break;
                            default:
                                Log.e(TAG, "(update) --- unknow delay state");
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * When device audio change will call this runnable
     */
    private class PreviewAudioChangeRunnable implements Runnable{

        /**
         * The audio data is cloned when the callback arrives. Only the selected channel's audio is
         * posted.
         */
        Channel     mChannel = null;
        BCAudioData mAudioData = null;

        /**
         * The constructor of PreviewAudioChangeRunnable
         * @param channel
         */
        public PreviewAudioChangeRunnable(Channel channel){
            super();
            mChannel = channel;

            BCAudioData audioData = mChannel.getPreviewAudioData();
            if (null != audioData) {
                mAudioData = (BCAudioData) audioData.clone();
            }
        }

        @Override
        public void run() {
            if(null == mChannel || null == mAudioData){
                return;
            }
            // Played only in live mode with sound on. The stream type passed to the player depends
            // on whether talk is open while the talk speaker is not.
            if(getIsWorkingForLive() && mIsSoundOn){
                boolean isTalkSpeakerOpen = mPreviewController.getIsTalkSpeakerOpen();
                if(BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK() && !isTalkSpeakerOpen){
                    mAudioData.setStreamType(0);
                }else{
                    mAudioData.setStreamType(3);
                }
                mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    };

    /**
     * When device preview stream change will call this runnable
     */
    private class PreviewStreamChangeRunnable implements Runnable{

        Channel     mChannel;
        /**
         * The constructor of PreviewStreamChangeRunnable
         * @param channel
         */
        public PreviewStreamChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if(!mControlChannels.contains(mChannel)){
            }
        }
    };

    /**
     * When device record state change will call this runnable
     */
    private class PreviewRecordChangeRunnable implements Runnable{

        /**
         * Refreshes record indicators for a grid channel in live mode, both on its cell and on the
         * portrait and landscape record buttons.
         */
        Channel     mChannel = null;
        /**
         * The constructor of PreviewRecordChangeRunnable
         * @param channel
         */
        public PreviewRecordChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if(!getIsWorkingForLive()){
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }

            //Refresh preview
            mPlayerController.updateCellRecordStatus(channelIndex);
            // Refresh record button state.
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    };

    /**
     * When device talk state change will call this runnable
     */
    private class DeviceTalkStateChangeRunnable implements Runnable{

        /**
         * Channel whose talk state changed.
         */
        Channel     mChannel = null;
        /**
         * The constructor of DeviceTalkStateChangeRunnable
         * @param channel
         */
        public DeviceTalkStateChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            Log.e(TAG, "(run) --- DeviceTalkStateChangeRunnable null");
            if(null == mChannel){
                Log.e(TAG, "(run) --- mChannel null");
                return;
            }

            if(!getIsWorkingForLive()){
                return;
            }

            Channel selectedChannel = getCurrentChannel();
            if(null != selectedChannel && (selectedChannel == mChannel)){

                // When talk opens, the current switch state is saved and sound is turned on if it
                // was off; that forced change is marked as not set by the user. When talk ends
                // (any state but OPENING), sound goes back off only if it was off before talk and
                // the user has not touched it since.
                BC_TALK_STATE_E talkState = mChannel.getTalkStateFromSDK();
                // If talk is open, then open sound.
                if(BC_TALK_STATE_E.OPENSUCCESS == talkState){
                    mIsSoundOpenBeforeTalk = mIsSoundOn;
                    if(!isSoundOn()){
                        setIsSoundOn(true);
                        mIsControlSoundByUser = false;
                    }
                }else if(BC_TALK_STATE_E.OPENING != talkState){
                    if(!mIsSoundOpenBeforeTalk && !mIsControlSoundByUser && isSoundOn()){
                        setIsSoundOn(false);
                    }

                }
            }

            // Finds the cell by reference, not equals, and refreshes its talk badge.
            int index = -1;
            for(int i = 0; i < mControlChannels.size(); ++i){
                Channel selectChannel = mControlChannels.get(i);
                if(selectChannel == mChannel){
                    index = i;
                    break;
                }
            }

            if(index >= 0){
                //Refresh preview
                mPlayerController.updateCellTalkStatus(index);
            }
        }
    };

    /**
     * When device low battery error happen will call this runnable
     */
    private class BatteryLowDelegate implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Only low-battery reports for the selected channel in live mode update its cell.
            if(null == callbackObj){
                Log.e(TAG, "(run) --- callbackObj null");
                return;
            }else if(callbackObj instanceof Channel) {

                Channel mChannel = (Channel) callbackObj;

                if(!getIsWorkingForLive()){
                    return;
                }

                Channel selectedChannel = getCurrentChannel();
                if(null != selectedChannel && (selectedChannel == mChannel)){

                    int index = -1;
                    for(int i = 0; i < mControlChannels.size(); ++i){
                        Channel selectChannel = mControlChannels.get(i);
                        if(selectChannel == mChannel){
                            index = i;
                            break;
                        }
                    }

                    if(index >= 0){
                        //Refresh preview
                        mPlayerController.updateCellLowBatteryStatus(index);
                    }
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }
    }

    private class DeviceAbilityChangeRunnable implements Runnable{

        /**
         * Device whose abilities changed. The SD/HDD tips, the active controller, the live menus
         * and, in landscape, the overlay for the selected device are refreshed.
         */
        Device      mDevice = null;
        /**
         * The constructor of DeviceAbilityChangeRunnable
         * @param device
         */
        public DeviceAbilityChangeRunnable(Device device){
            super();
            mDevice = device;
        }

        @Override
        public void run() {
            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            checkSdCardAndShowTips();

            mCurrentChannelsController.onDeviceAbilityChanged(mDevice);

            if(getIsWorkingForLive()){
                mConsolePreviewFragment.reloadMenus();
            }

            Channel selectedChannel = getCurrentChannel();
            if(null != selectedChannel){
                Device selectDevice = selectedChannel.getDevice();
                if(null != selectDevice && mDevice.equals(selectDevice) && getIsInLandscape()){
                    mLandscapeController.updateViews();
                }
            }
        }
    };

    private class DeviceLoginStateChangeRunnable implements Runnable{

        /**
         * Device whose login state changed. The active controller, the live console menus and the
         * navigator title are refreshed.
         */
        Device      mDevice = null;
        /**
         * The constructor of DeviceLoginStateChangeRunnable
         * @param device
         */
        DeviceLoginStateChangeRunnable(Device device){
            super();
            mDevice = device;

        }

        @Override
        public void run() {

            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDevice.getDeviceState()) {
                HashSet<Device> deviceSet = new HashSet<Device>();
                List<Channel> listVisbleChannels = getVisibleChannels();
                if(null != listVisbleChannels && listVisbleChannels.size() > 0){
                    for(Channel bcChannel : listVisbleChannels) {
                        if (null == bcChannel){
                            continue;
                        }

                        Device selectDevice = bcChannel.getDevice();

                        if(null == selectDevice){
                            continue;
                        }
                        deviceSet.add(selectDevice);
                    }
                }
            }

            mCurrentChannelsController.onDeviceLoginStateChanged(mDevice);


            if(getIsWorkingForLive()){
                mConsolePreviewFragment.reloadMenus();
            }

            mNavigatorBar.updateNavigatorTitle();
        }
    }

    private class DeviceCameraStateChangeRunnable implements Runnable{

        /**
         * Device whose camera state changed. The active controller and the navigator title are
         * refreshed.
         */
        Device      mDevice = null;
        /**
         * The constructor of DeviceCameraStateChangeRunnable
         * @param device
         */
        DeviceCameraStateChangeRunnable(Device device){
            super();
            mDevice = device;

        }

        @Override
        public void run() {
            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            mCurrentChannelsController.onDeviceCameraStateChanged(mDevice);

            // refresh nav bar
            mNavigatorBar.updateNavigatorTitle();
        }
    }

    /**
     * Gives the download console the fragment's current playback state. Each getter reads it when
     * called rather than copying it, so changes made after the console opens are seen.
     */
    class DownloadInitDataFetcherImpl implements DownloadPlaybackController.DownloadInitDataFetcher {

        @Override
        public Channel getSelectChannel() {
            return getCurrentChannel();
        }

        @Override
        public Calendar getSelectTimeOnEnterDownload() {
            return getPlaybackControllerProvider().getCurrentTime();
        }

        @Override
        public Calendar getCurrentDate() {
            return getPlaybackControllerProvider().getPickedDate();
        }

        @Override
        public boolean getIsPlayerSoundOn() {
            return isSoundOn();
        }

        @Override
        public RemoteFileInfo getFile() {
            return getPlaybackControllerProvider().getCurrentFile();
        }

        @Override
        public boolean isHaveFileList() {
            // True only when the playback controller exists and is showing at least one file.
            if( getPlaybackControllerProvider() != null
                    && getPlaybackControllerProvider().getShowingFileList() != null
                    && getPlaybackControllerProvider().getShowingFileList().size() > 0){
                return true;
            }
            return false;
        }
    }

    private class PlayerControllerDelegate implements IBCPlayerDelegate
    {
        @Override
        public void playerCellDidSingleClick(int index)
        {
            //用户点选
            Channel clickChannel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Tapping an empty cell only toggles the landscape controls.
            if (null == clickChannel)
            {
                BCPlayerFragment.this.mLandscapeController.onCellClick(false);
                return;
            }

            int lastSelectedIndex = BCPlayerFragment.this.mPlayerController.getSelectedCellIndex();
            BCPlayerFragment.this.mPlayerController.selectCellAtIndex(index);

            // Selecting a different cell reports the change and shows the landscape controls.
            // Tapping the selected cell again toggles them.
            if (lastSelectedIndex != index)
            {
                //通知选中通道已改变
                Channel oldSelectedChannel = BCPlayerFragment.this.getChannelAtIndex(lastSelectedIndex);
                Channel newSelectedChannel = BCPlayerFragment.this.getChannelAtIndex(index);
                BCPlayerFragment.this.onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
                BCPlayerFragment.this.mLandscapeController.onCellClick(true);
            }
            else
            {
                BCPlayerFragment.this.mLandscapeController.onCellClick(false);
            }
        }

        @Override
        public void playerCellDidDoubleClick(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            if (null != channel)
            {
                // A double tap selects the cell first, then switches between single view and the
                // mode saved before single view. setScreenMode can still refuse the change.
                playerCellDidSingleClick(index);

                if (PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.getScreenMode())
                {
                    //退出全屏时，切回进入全屏前的模式
                    BCPlayerFragment.this.setScreenMode(BCPlayerFragment.this.mScreenModeBeforeFullScreen);
                    BCPlayerFragment.this.reportEvent("liveDoubleClickToMultiCell");
                }
                else
                {
                    BCPlayerFragment.this.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    BCPlayerFragment.this.reportEvent("liveDoubleClickToOneCell");
                }
            }
        }

        @Override
        public void reconnectViewClick(int index)
        {
            // The tapped cell is selected first. A password error opens the re-login page, and an
            // uninitialized device opens the setup activity, before any stream is retried.
            playerCellDidSingleClick(index);
            Channel selectedChannel = BCPlayerFragment.this.getCurrentChannel();
            if (null != selectedChannel)
            {
                Device channelParent = selectedChannel.getDevice();

                //登录错误，去登录
                if (null != channelParent && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == channelParent.getDeviceState())
                {
                    GlobalAppManager.getInstance().setEditDevice(channelParent);
                    BCPlayerFragment.this.gotoLive();
                    //跳转到登录界面
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ARGUMENT_KEY_ONLY_LOGIN", true);
                    // Battery devices get the password-only reason, and other devices get the
                    // username-and-password reason.
                    bundle.putString("ARGUMENT_KEY_REASON", channelParent.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip() : ReLoginFragment.getPasswordUsernameWrongTip());
                    ReLoginFragment f = (ReLoginFragment) ReLoginFragment.instantiate(BCPlayerFragment.this.getContext(), ReLoginFragment.class.getName(), bundle);
                    BCPlayerFragment.this.goToSubFragment(f);
                    return;
                }
                else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channelParent.getDeviceState())
                {
                    //uninitialized
                    Intent it = new Intent(getActivity(), InitDeviceActivity.class);
                    it.putExtra("DEVICE_OBJ", channelParent);
                    startActivity(it);
                    return;
                }
            }

            if (BCPlayerFragment.this.mCurrentChannelsController == BCPlayerFragment.this.mPreviewController) {
                BCPlayerFragment.this.reportEvent("liveFrameClickPlay");
            } else if (BCPlayerFragment.this.mCurrentChannelsController == BCPlayerFragment.this.mPlaybackController) {
                BCPlayerFragment.this.reportPbEventFb("playbackFrameClickPlay");
            }

            // Otherwise the active controller retries the cell's stream.
            BCPlayerFragment.this.mCurrentChannelsController.onReconnectViewClick(index);
        }

        @Override
        public void onPageScroll()
        {
            //滑动时取消待执行的页面切换
            if (null != BCPlayerFragment.this.mPageChangeRunnable)
            {
                // Swiping cancels a pending page change, so a page passed during the swipe is not
                // handled.
                BCPlayerFragment.this.mUIHandler.removeCallbacks(BCPlayerFragment.this.mPageChangeRunnable);
                BCPlayerFragment.this.mPageChangeRunnable = null;
            }
        }

        @Override
        public void onPageChanged(final int fromIndex, final int toIndex)
        {
            //滑动结束，通知选中页改变
            Log.d(TAG, "(onPageChanged) --- from: " + fromIndex + " to: " + toIndex);
            BCPlayerFragment.this.onSelectedPageChanged(fromIndex, toIndex);
        }

        @Override
        public void onPlayerScrollDown()
        {
            //竖屏才可以下滑返回
            if (!mIsLandscape) {
                BCPlayerFragment.this.reportEvent("liveBackToDeviceListGlide");
                //回退到主界面
                gotoMainActivity();
            }
        }

        @Override
        public boolean acceptElectronicZoomIn()
        {
            // Digital zoom is allowed only in single view with a selected channel, and then only
            // if the active controller agrees.
            Channel c = BCPlayerFragment.this.getCurrentChannel();
            if (null != c && PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.mPlayerController.getScreenMode())
            {
                //仅单画面模式下由当前控制器决定是否允许电子放大
                return mCurrentChannelsController.acceptElectronicZoomIn();
            }

            return false;
        }

        @Override
        public void scrollLayoutZoomIn()
        {
            // Pinch zoom-in steps one level: 16 → 9 → 4 → 1. Each step goes through setScreenMode,
            // so the channel-count and controller checks apply.
            int totalChannelCount = mControlChannels.size();
            if (0 == totalChannelCount)
            {
                return;
            }

            PLAYER_DEF.SCREEN_MODE originalMode = mPlayerController.getScreenMode();
            //16->9->4->1
            switch (originalMode)
            {
                case SIXTEEN:
                    nineScreenModeAction();
                    break;
                case NINE:
                    fourScreenModeAction();
                    break;
                case FOUR:
                    oneScreenModeAction();
                    break;
                case ONE:
                    //并没有切换
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomIn) --- screen mode error");
                    break;
            }
        }

        @Override
        public void scrollLayoutZoomOut()
        {
            // Zoom-out needs at least two channels and steps 1 → 4 → 9 → 16, through the same
            // checks.
            int totalChannelCount = mControlChannels.size();
            if (0 == totalChannelCount || 1 == totalChannelCount)
            {
                return;
            }

            PLAYER_DEF.SCREEN_MODE originalMode = mPlayerController.getScreenMode();
            //1->4->9->16
            switch (originalMode)
            {
                case ONE:
                    fourScreenModeAction();
                    break;
                case FOUR:
                    nineScreenModeAction();
                    break;
                case NINE:
                    sixteenScreenModeAction();
                    break;
                case SIXTEEN:
                    //并没有切换
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomOut) --- screen mode error");
                    break;
            }
        }

        @Override
        public void playerLayoutDidChange()
        {
            //可见通道发生变化
            onVisibleChannelsChanged();
        }

        @Override
        public void playerCellOnStartElectronicZoomIn()
        {
            reportEvent("liveDigitalZoom");
        }

        @Override
        public void onHddHelpButtonClick() {
            Log.d(TAG, "show hdd help dialog:  hdd click");
            if (getContext() != null) {
                // Shows the HDD help dialog with the slot image held by the console preview
                // fragment.
                HddErrorTipsDialog hddErrorTipsDialog = new HddErrorTipsDialog(getContext(), mConsolePreviewFragment.getDeviceHddTipsImageBitmap(), null, true);
                hddErrorTipsDialog.show();
            }
        }
    }

    private class PlayerControllerDataSource extends BCPlayerDataSource
    {
        @Override
        public String getSnapPathAtIndex(int index)
        {
            String filePath = null;
            Channel clickChannel = BCPlayerFragment.this.getChannelAtIndex(index);
            if (null != clickChannel)
            {
                if (BCPlayerFragment.this.getIsWorkingForLive())
                {
                    //Live
                    filePath = "file://" + clickChannel.getChannelLiveSnapPath();
                }
                else
                {
                    //Playback 如果当前有播放对应的图片则显示，没有则显示live
                    try {
                        File file = new File(clickChannel.getChannelPlaybackSnapPath());
                        if (file.exists()) {
                            filePath = "file://" + clickChannel.getChannelPlaybackSnapPath();
                        } else {
                            filePath = "file://" + clickChannel.getChannelLiveSnapPath();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return filePath;
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // The frame comes from the stream of the current console mode, or null for an empty
            // cell.
            return null == channel ? null : (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getPreviewFrameData() : channel.getPlaybackFrameData());
        }

        @Override
        public int getCellsCount()
        {
            return mControlChannels.size();
        }

        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index)
        {
            // Device problems come first: a password error, then a device that opened but still
            // needs setup. Otherwise the channel's live or playback status maps to a cell state.
            // An empty cell counts as a closed device with a closed stream, so it shows CLOSED.
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            //1.密码错误
            //2.预览
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            Device channelParent = null != channel ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceStatus = null != channelParent ? channelParent.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceStatus)
            {
                cellStatus = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
            }
            else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceStatus)
            {
                cellStatus = PLAYER_DEF.CELL_STATUS.UNINITIALIZED;
            }
            else
            {
                if (BCPlayerFragment.this.getIsWorkingForLive())
                {
                    int videoStatus = null != channel ? channel.getPreviewStatus() : Channel.PREVIEW_STATUS_CLOSE;
                    switch (videoStatus)
                    {
                        case Channel.PREVIEW_STATUS_NONE:
                            cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        case Channel.PREVIEW_STATUS_OPENING:
                        case Channel.PREVIEW_STATUS_WAITING_STREAM:
                        case Channel.PREVIEW_STATUS_RECONNECT:
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                            break;
                        case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            break;
                        case Channel.PREVIEW_STATUS_CLOSE:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                            break;
                        case Channel.PREVIEW_STATUS_VIDEO_LOST:
                            cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                            break;
                        case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                        default:
                            // Statuses not listed show as a login failure when the device failed
                            // or timed out while opening, and as an open failure otherwise.
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus))
                            {
                                cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                            }
                            else
                            {
                                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                            }
                            break;
                    }
                }
                else
                {
                    int videoStatus = null != channel ? channel.getPlaybackStatus() : Channel.PLAYBACK_STATUS_CLOSE;
                    switch (videoStatus)
                    {
                        // A playback status of -1 shows as NONE.
                        case -1:
                            cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        case Channel.PLAYBACK_STATUS_OPENING:   //Remote file Opening
                        case Channel.PLAYBACK_STATUS_WAITING_STREAM:   //Loading stream
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                            break;
                        case Channel.PLAYBACK_STATUS_OPEN_SUCCESS:   //Playing
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            break;
                        case Channel.PLAYBACK_STATUS_CLOSE:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                            break;
                        case Channel.PLAYBACK_STATUS_CAMERA_UNBNID: //camera untied
                            cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                            } else {
                                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                            }
                            break;
                    }
                }
            }

            return cellStatus;
        }

        @Override
        public String getCellStateStringAtIndex(int index) {
            String cellStatusString;
            // Same decision order as getCellStateAtIndex, turned into the text shown on the cell.
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            Device channelParent = null != channel ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceStatus = null != channelParent ? channelParent.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceStatus) {
                //电池设备只提示密码错误
                if (channelParent != null && channelParent.isBatteryDevice()) {
                    cellStatusString = Utility.getResString(R.string.common_login_passowrd_error);
                } else {
                    cellStatusString = Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
            } else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceStatus) {
                //uninitialized
                cellStatusString = Utility.getResString(R.string.common_not_init);
            } else {
                if (BCPlayerFragment.this.getIsWorkingForLive()) {
                    int videoStatus = null != channel ? channel.getPreviewStatus() : Channel.PREVIEW_STATUS_CLOSE;
                    switch (videoStatus) {
                        case Channel.PREVIEW_STATUS_NONE:
                        case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                            cellStatusString = "";
                            break;
                        case Channel.PREVIEW_STATUS_CLOSE:
                            BC_NET_TYPE bc_net_type = GlobalApplication.getInstance().getNetworkType();
                            // A closed stream on mobile data warns that playing uses data. On
                            // other networks no text is shown.
                            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == bc_net_type) {
                                cellStatusString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                            } else {
                                cellStatusString = "";
                            }
                            break;
                        case Channel.PREVIEW_STATUS_OPENING:
                            // While the device is still opening, the cell says it is logging in
                            // rather than opening the stream.
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceStatus) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            } else {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_opening);
                            }
                            break;
                        case Channel.PREVIEW_STATUS_WAITING_STREAM:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_loading_stream);
                            break;
                        case Channel.PREVIEW_STATUS_RECONNECT:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            break;
                        case Channel.PREVIEW_STATUS_VIDEO_LOST:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_lost);
                            break;
                        case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login_failed);
                            } else {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_open_failed);
                            }
                            break;
                    }
                } else {
                    int videoStatus = null != channel ? channel.getPlaybackStatus() : Channel.PLAYBACK_STATUS_CLOSE;
                    switch (videoStatus) {
                        case -1:
                        case Channel.PLAYBACK_STATUS_OPEN_SUCCESS:
                            cellStatusString = "";
                            break;
                        case Channel.PLAYBACK_STATUS_OPENING:
                            //设备仍在登录时提示登录中
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceStatus) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            } else {
                                cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_opening);
                            }
                            break;
                        case Channel.PLAYBACK_STATUS_WAITING_STREAM:
                            cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                            break;
                        case Channel.PLAYBACK_STATUS_CLOSE:
                            BC_NET_TYPE bc_net_type = GlobalApplication.getInstance().getNetworkType();
                            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == bc_net_type) {
                                cellStatusString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                            } else {
                                cellStatusString = "";
                            }
                            break;
                        case Channel.PLAYBACK_STATUS_CAMERA_UNBNID:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login_failed);
                            } else {
                                cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                            }
                            break;
                    }
                }
            }

            return cellStatusString;
        }

        @Override
        public boolean getIsShowStateString()
        {
            // State text shows only in single view. The selection border shows only when several
            // cells are visible.
            return PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.getScreenMode();
        }

        @Override
        public boolean getIsShowSelectionBolder()
        {
            //单画面模式下不显示选中边框
            return PLAYER_DEF.SCREEN_MODE.ONE != BCPlayerFragment.this.getScreenMode();
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Live mode shows live recording and playback mode shows playback recording. An empty
            // cell shows none.
            return null != channel ? (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getIsLiveRecord(): channel.getIsPlaybackRecord()) : false;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index)
        {
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            if (BCPlayerFragment.this.getIsWorkingForLive() && null != channel) {
                // Low-battery badges appear only in live mode, for base-bound or battery channels,
                // and only while they are low on power and not charging.
                if (channel.getIsBaseBindingChannel() || channel.getDevice().isBatteryDevice()) {
                    return channel.isLowPowerNotCharging();
                }
            }
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Start time of the active recording for the cell's mode, or 0 for an empty cell.
            return null == channel ? 0 : (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getPreviewRecordStartMillis() : channel.getPlaybackRecordStartMillis());
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            //只有在Live模式下才返回
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Motion, person and vehicle badges appear only in live mode. AI support is reported
            // in any mode.
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isSomethingMovingInLive();
        }

        @Override
        public boolean getIsHavePeopleAlarm(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isHavePeopleAlarm();
        }

        @Override
        public boolean getIsHaveVehicleAlarm(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isHaveVehicleAlarm();
        }

        @Override
        public boolean getIsSupportAI(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return channel != null && channel.getIsSupportAi();
        }
    }

    private class PlaybackObserver extends ChannelPlaybackObserver {

        /**
         * Receive the new frame data
         */
        @Override
        public void playbackVideoDataChanged(Channel channel) {
            if (null == channel)
            {
                return;
            }
            // Video and audio are posted only for the selected channel. Playback status and record
            // changes are posted for every channel, and their runnables filter them.
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PlaybackVideoChangeRunnable(channel));
            }
        }

        /**
         * Receive the new audio data
         */
        @Override
        public void playbackAudioDateChanged(Channel channel) {
            if (null == channel)
            {
                return;
            }
            // Only the current channel's audio is played
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PlaybackAudioChangeRunnable(channel));
            }
        }

        @Override
        public void playbackStatusChanged(Channel channel) {
            mUIHandler.post(new PlaybackStatusChangeRunnable(channel));
        }

        @Override
        public void playbackRecordStateChanged(Channel channel) {
            mUIHandler.post(new PlaybackRecordChangeRunnable(channel));
        }
    }

    private class PreviewObserver extends ChannelPreviewObserver {

        /**
         * Receive the new frame data
         */
        @Override
        public void previewVideoDataChanged(Channel channel) {
            // Frames from every grid channel are posted, because each cell draws its own video.
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        /**
         * Receive the new audio data
         */
        @Override
        public void previewAudioDataChanged(Channel channel) {
            // Only the current channel's audio is played
            if (null == channel)
            {
                return;
            }
            // Only the selected channel's audio is posted, so only one channel is heard.
            if (channel.equals(getCurrentChannel()))
            {
                mUIHandler.post(new PreviewAudioChangeRunnable(channel));
            }
        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
            mUIHandler.post(new PreviewRecordChangeRunnable(channel));
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
            mUIHandler.post(new PreviewStreamChangeRunnable(channel));
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
            mUIHandler.post(new AlarmStateChangeRunnable(channel));
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
            mUIHandler.post(new FloodlightChangeRunnable(channel));
        }
    }

    private class PlayerLandscapeImpl implements PlayerLandscapeLayoutController.ILandscapeViewsDelegate {

        @Override
        public void btnPlayClicked() {
            // Play from the landscape overlay passes false instead of true, and tells the
            // mobile-data reminder that the user stopped it.
            mCurrentChannelsController.onBtnPlayClicked(false);
            CellularDataReminder.getInstance().userStop();
        }

        @Override
        public void btnCaptureClicked() {
            // Landscape capture uses the live or playback full-screen analytics names.
            mCurrentChannelsController.onBtnCaptureClicked();
            if (mCurrentChannelsController == mPreviewController)
                reportEvent("liveFullCapture");
            else if (mCurrentChannelsController == mPlaybackController)
                reportPbEventFb("playbackFullCapture");
        }

        @Override
        public void btnRecordClicked() {
            mCurrentChannelsController.onBtnRecordClicked();
        }

        @Override
        public void btnSoundClicked() {
            btnSoundAction(false);

        }

        @Override
        public void btnFluentClicked() {
            mCurrentChannelsController.onBtnFluentClicked();
        }

        @Override
        public void btnBalanceClicked() {
            mCurrentChannelsController.onBtnBalanceClicked();
        }

        @Override
        public void btnClearClicked() {
            mCurrentChannelsController.onBtnClearClicked();
        }

        @Override
        public void backClick() {
            onLandscapeBackClick();
        }
    }

    private class PlayerBarDelegate implements BCPlayerBar.IPlayerBarDelegate {

        @Override
        public void btnPlayClicked() {
            // Play from the portrait bar passes true, hides the poor-network tip and tells the
            // mobile-data reminder that the user stopped it.
            mCurrentChannelsController.onBtnPlayClicked(true);
            mPlayerStreamTip.hideTip();

            CellularDataReminder.getInstance().userStop();
        }

        @Override
        public void btnCaptureClicked() {
            mCurrentChannelsController.onBtnCaptureClicked();
            if (mCurrentChannelsController == mPreviewController)
                reportEvent("liveCapture");
            else if (mCurrentChannelsController == mPlaybackController)
                reportPbEventFb("playbackCapture");
        }

        @Override
        public void btnRecordClicked() {
            mCurrentChannelsController.onBtnRecordClicked();
        }

        @Override
        public void btnSoundClicked() {
            btnSoundAction(true);
        }

        @Override
        public void fullscreenClick() {
            // This button only enters landscape. Leaving landscape goes through back or
            // onLandscapeBackClick, and onConfigurationChanged applies the new layout once the
            // rotation happens.
            boolean tobeLandscape = !mIsLandscape;
            if (tobeLandscape) {
                // Go to LANDSCAPE full-screen mode.
                getActivity().setRequestedOrientation(ActivityInfo
                        .SCREEN_ORIENTATION_LANDSCAPE);


                mPlayerBar.setTopPanelVisible(false);

                if (mCurrentChannelsController == mPreviewController) {
                    reportEvent("liveFullscreen");
                } else if (mCurrentChannelsController == mPlaybackController) {
                    reportPbEventFb("playbackFullscreen");
                }
            }

        }

        /**
         * The trigger alarm button is clicked.
         */
        @Override
        public void btnTriggerAlarmClick() {
            // The active controller handles the manual alarm trigger.
            mCurrentChannelsController.onManualAlarmClick();
        }

        /**
         * The fluent button is clicked.
         */
        @Override
        public void btnFluentClicked() {
            // Stream buttons go to the active controller and then report live or playback
            // analytics.
            mCurrentChannelsController.onBtnFluentClicked();
            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveFluentStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackFluent");
            }
        }

        @Override
        public void btnBalanceClicked() {
            mCurrentChannelsController.onBtnBalanceClicked();
            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveBalanceStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportEvent("playbackBalanceStream");
            }
        }

        /**
         * The clear button is clicked.
         */
        @Override
        public void btnClearClicked() {
            mCurrentChannelsController.onBtnClearClicked();

            if (mCurrentChannelsController == mPreviewController) {
                reportEvent("liveClearStream");
            } else if (mCurrentChannelsController == mPlaybackController) {
                reportPbEventFb("playbackClear");
            }
        }

        /**
         * The init sound status
         *
         * @param soundOn whether open the sound or not
         */
        @Override
        public void initSoundState(boolean soundOn) {
            // Only starts or stops the audio player. The shared sound flag is not changed.
            if (soundOn) {
                mAudioPlayer.startPlay();
            } else {
                mAudioPlayer.stopPlay();
            }
        }

        /**
         * The light button is clicked.
         *
         * @param isOpening   True: light on
         *                    False: light off
         */
        @Override
        public void btnLightClicked(boolean isOpening) {
            // Sends the requested floodlight state. On failure, setFloodlight puts the button
            // back.
            setFloodlight(isOpening);
        }
    }
}

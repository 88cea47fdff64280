package com.android.bc.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DayNightDialog;
import com.android.bc.component.NormalDialogControl;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.realplay.PreviewController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 预览控制类
 * <p>
 * 负责：界面跳转，底部按钮状态，切换模式等 view传递事件
 * 预览的控制（开关，切页面等）
 */
public class BCPlayerFragment extends BCFragment implements
        IPlayerChannelProvider,
        IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver,
        PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener

{
    private static String TAG = "BCPlayerFragment";

    private ArrayList<Channel> mControlChannels = new ArrayList<>();

    private boolean mIsLandscape = false;
    private boolean mIsUnsafeDialogAlreadyShown = false;

    private Channel mNeedSelectChannel;
    /**
     * Static, so the sound state is shared by every instance of this fragment and survives
     * recreating it.
     */
    private static boolean mIsSoundOn = false;
    private BCAudioPlayer mAudioPlayer;
    private PreviewController mPreviewController;
    private BCPlayerController mPlayerController;
    private IPlayerChannelsController mCurrentChannelsController;
    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();
    private PlayerLandscapeLayoutController mLandscapeController;

    private BCPlayerBar mPlayerBar;
    private PipPopupWindow mMoreButtonPopupWindow;

    private NormalDialogControl mNormalDialogControl;

    private Handler mUIHandler;

    private ConsolePreviewFragment.GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;
    private UpdatePreviewListFragmentDelegate mUpdatePreviewListFragmentDelegate;

    private boolean mIsControlSoundByUser;

    public interface UpdatePreviewListFragmentDelegate {
        void disallowCloseDevice();

        void updatePreviewListFragmentSoundState(int index, boolean isSoundOn);

        void updateChannelList();
    }

    /**
     * 声音按钮的点击处理
     *
     * @param isFromVertical 是否来自竖屏
     */
    private void btnSoundAction(boolean isFromVertical) {
        boolean isSoundOnAfterClick = true;
        if (getCurrentChannel() != null) {
            // Any click with a selected channel marks sound as user controlled, even when the tip
            // path below leaves the state unchanged.
            mIsControlSoundByUser = true;
            // A click turns sound off only when it is on and the channel encodes audio. In every
            // other case the click is treated as turning sound on.
            if (mIsSoundOn && getCurrentChannel().getDBChannelInfo().getIsEncodeAudio()) {
                isSoundOnAfterClick = false;
            }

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

            // When sound should come on but the channel has no encoded audio, the state is left
            // unchanged and a tip is shown instead. Only admins get the action that opens remote
            // config; other users get an empty action label.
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
                setIsSoundOn(isSoundOnAfterClick);
                // The delegate is optional. Without it the list page is not synced.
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
        if (getCurrentChannel() != null) {
            Boolean isEncodeAudio = getCurrentChannel().getDBChannelInfo().getIsEncodeAudio();
            // True only when turning sound on for a channel that does not encode audio, so that
            // request is ignored and the state stays as it was. Turning sound off always goes
            // through, and with no current channel either request is applied.
            if (isSoundOn != (isSoundOn && isEncodeAudio)) {
                return;
            }
        }

        mIsSoundOn = isSoundOn;
        if (mIsSoundOn) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }

        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();

        // The requested value is passed on, which equals mIsSoundOn here.
        mCurrentChannelsController.onSoundStateChanged(isSoundOn);
    }

    /**
     * 外部设置一个需要预览的设备，选中其第一个通道
     */
    public void setNeedPreviewDevice(Device needPreviewDevice) {
        // A null device or one with no channels leaves the earlier pending selection unchanged.
        if (needPreviewDevice == null || needPreviewDevice.getChannelCount() <= 0) {
            return;
        }
        mNeedSelectChannel = needPreviewDevice.getChannelAtIndexSorted(0);
    }

    /**
     * 外部设置一个需要预览的通道
     */
    public void setNeedPreviewChannel(Channel channel) {
        mNeedSelectChannel = channel;
    }

    //弱密码提示对话框，只显示一次
    public void showUnSafePasswordDialog() {
        if (mIsUnsafeDialogAlreadyShown) {
            return;
        }
        // Set before the dialog is posted, so later calls on this fragment never show it again,
        // even if showing fails.
        mIsUnsafeDialogAlreadyShown = true;

        String defaultString = Utility.getResString(R.string.live_page_unsafe_password_dialog_message);
        // Created lazily and reused for later calls.
        if (null == mNormalDialogControl) {
            mNormalDialogControl = new NormalDialogControl(BCPlayerFragment.this.getContext());
        }
        mNormalDialogControl.setMessage(defaultString);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mNormalDialogControl.showDialog();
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
        if (mPreviewController != null) {
            backToBottomFragment();

            gotoLive();
            // Live mode is switched to before the channels are closed and reloaded.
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
            // All channels are closed before the channel list is reloaded.
            mPreviewController.closeAllChannels();
            Channel formerChannel = getCurrentChannel();
            reloadControlChannels();
            refreshAlarmStatus();
            Channel newChannel = getCurrentChannel();
            if (mConsolePreviewFragment != null) {
                // Reference comparison tells the console whether reloading the channels changed
                // the selected channel.
                mConsolePreviewFragment.goSeeAlarmPlayback(formerChannel != newChannel);
            }
        }
    }

    //    判断是否需要显示推送的套路
    public boolean isShowPushSnackBar(ArrayList<Channel> channels) {
        boolean isNeedNotifyPush = true;

        // 若当前在直播界面，且当前页只显示了需要通知的那一个频道，就不显示
        if (getIsWorkingForLive() && isFragmentVisible()) {
            // Without a preview controller the push is always shown.
            if (mPreviewController == null) {
                return isNeedNotifyPush;
            }

            List<Channel> currentChannels = mPreviewController.getCurrentPageChannels();
            // The push is suppressed only when the pushed list and the current page each hold
            // exactly one channel and that channel is on the page. Otherwise it is shown.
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
        // Only opening sound switches the big view to the tapped channel. Closing leaves the
        // selection as it is.
        if(isOpen) {
            setCurrentPageFromPreviewListFragment(channel);
        }
        getCurrentChannel();
        mPlayerBar.updateSoundButtonState();
        mLandscapeController.updateSoundButtonState();
        // Only the buttons and the controller are refreshed here. mIsSoundOn and the audio player
        // are not touched.
        mCurrentChannelsController.onSoundStateChanged(isOpen);

        reportEvent("player", "liveImmersiveAudioBtn");

    }

    /**
     * 设置音频播放状态
     */
    public void setAudioPlayerState(boolean isPlay) {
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
        // A detached fragment skips the refresh entirely.
        if (isDetached()) {
            return;
        }

        // Every controlled channel is then opened, restarted or closed according to whether it is
        // visible.
        final List<Channel> visibleChannels = getVisibleChannels();

        HashSet<Device> visibleDevices = GlobalAppManager.getDevicesForChannels(visibleChannels);

        for (final Channel channel : mControlChannels) {
            // Channels shown in picture-in-picture count as visible even when they are not on the
            // current page.
            if (visibleChannels.contains(channel) || channel.isPreviewOnPictureInPicture()) {
                // The channel's stream type differs from the last requested one, so live is
                // restarted with the last stream type. A stream type of -1 skips this branch.
                if (-1 != channel.getStreamType() && channel.getStreamType() != channel.getLastSteamType()) {
                    channel.setStreamType(channel.getLastSteamType());
                    channel.getDevice().openDeviceAsync();
                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            // The device state is checked inside the posted task, so a device that
                            // failed to open gets status -4 instead of a start attempt.
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                                if (channel.isLiveOpen()) {
                                    // An open live stream is stopped and given 10 ms before it is
                                    // started again.
                                    channel.stopLive();
                                    Utility.threadSleep(10);
                                }
                                channel.setPreviewStatus(-2);
                                boolean res = channel.startLive();
                                if (!res) {
                                    channel.setPreviewStatus(-4);
                                }

                                // After every start, mute follows the shared sound state, so only
                                // an audible session plays audio.
                                channel.setLiveMute(!isSoundOn());
                                Utility.threadSleep(10);
                            } else {
                                channel.setPreviewStatus(-4);
                            }
                        }
                    });
                } else if (!channel.isLiveOpen()
                        // 设备需要显示设置向导时不自动预览
                        && !channel.getDevice().getIsShowSetupWizard()) {
                    channel.setPreviewStatus(-2);
                    channel.getDevice().openDeviceAsync();

                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                                Log.d(TAG, "run: previewVisibleChannel startLive");
                                boolean res = channel.startLive();
                                if (!res) {
                                    channel.setPreviewStatus(-4);
                                }

                                channel.setLiveMute(!isSoundOn());
                                Utility.threadSleep(10);
                            } else {
                                channel.setPreviewStatus(-4);
                            }
                        }
                    });
                }
            } else {
                // Another channel of this device is still visible, so the device stays open and
                // only this channel stops. The exception is a battery device, which is closed as a
                // whole.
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
        // Re-applies the stored state to resync the audio player and buttons. If sound is stored
        // as on but the channel has no encoded audio, this does nothing.
        setIsSoundOn(mIsSoundOn);
    }

    /**
     * 检查当前通道的sd卡和硬盘情况，并显示对应提示图
     */
    private void checkSdCardAndShowTips() {
        Log.d(TAG, "checkSdCardAndShowTips: ");
        final Channel channel = getCurrentChannel();
        // No tips are shown without a current channel, a device, or ability info that has ever
        // been received.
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
            // Reinitialised on every check, with the timeouts set above.
            ImageLoader.getInstance().init(config);

            if (isNoHDD) {
                ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(device), getImageOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // The image loads asynchronously, so the result is applied only if the
                        // same channel is still selected.
                        if (channel.equals(getCurrentChannel())) {
                            mConsolePreviewFragment.showNoHddTipsLayout(null, false, isSupportSdCard);
                            if (getIsWorkingForPlayback() && getIsLandscape()) {
                                // indexOf gives -1 when the channel is no longer in
                                // mControlChannels.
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
                // Reached when the HDD state is neither 1 nor 2. It clears the tips and the cell
                // error status for this channel.
                mConsolePreviewFragment.hideHddErrorTipsLayout();
                mPlayerController.updateHddErrorStatus(mControlChannels.indexOf(channel), false, false, "");
            }


        }
    }

    /**
     * 通用的加载SDCard读入图片配置
     */
    public DisplayImageOptions getImageOption() {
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
        Log.d(TAG, "setCurrentPageFromPreviewListFragment:  index = " + index);

        setNeedPreviewChannel(getChannelAtIndex(index));
        Channel oldSelectedChannel = getCurrentChannel();
        Channel needSelectChannel = mNeedSelectChannel;
        if (needSelectChannel == null) {
            needSelectChannel = getSavedSelectedChannel();
        }
        // The cell at index is selected only when a channel is pending or saved. Otherwise the
        // selection is left as it is.
        if (needSelectChannel != null) {
            mPlayerController.selectCellAtIndex(index);
        }
        Channel newSelectedChannel = getCurrentChannel();
        // The change callback fires only on a real change to a non-null channel.
        if (newSelectedChannel != null && !newSelectedChannel.equals(oldSelectedChannel)) {
            onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
        }
    }

    public void setPlayerFragmentController(UpdatePreviewListFragmentDelegate updatePreviewListFragmentDelegate) {
        mUpdatePreviewListFragmentDelegate = updatePreviewListFragmentDelegate;
    }

    private void goRemoteConfigForDevice(Device device) {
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

            // The remote page is opened only while this fragment is visible.
            if (isVisible()) {
                reportEvent("listRemoteConfig");
                mUpdatePreviewListFragmentDelegate.disallowCloseDevice();
                // Other battery devices are closed, and the activity starts 150 ms later.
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
                    // Nothing is applied or reported when the dialog closes with the same mode.
                    if (mode != modeToSet) {
                        switch (mode) {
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
        Log.d(TAG, "getFirstSelectedChannelIndex:  " + mControlChannels.indexOf(mNeedSelectChannel));
        // Returns -1 when no channel is pending or the pending one is not in mControlChannels.
        return mControlChannels.indexOf(mNeedSelectChannel);
    }

    public void setScrollDelegate(ConsolePreviewFragment.GoToPreviewListFragmentDelegate goToPreviewListFragmentDelegate) {
        mGoToPreviewListFragmentDelegate = goToPreviewListFragmentDelegate;
        mConsolePreviewFragment.setScrollDelegate(mGoToPreviewListFragmentDelegate);
    }
}

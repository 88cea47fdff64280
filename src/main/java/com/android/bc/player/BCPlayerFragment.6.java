package com.android.bc.player;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.bc.BaseActivity;
import com.android.bc.PlayerPictureInPictureActivity;
import com.android.bc.R;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsoleClipFragment;
import com.android.bc.player.consolefragment.ConsolePTZFragment;
import com.android.bc.player.consolefragment.ConsolePlaybackFragment;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.player.consolefragment.ConsoleTalkFragment;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BCPlayerFragment extends BCFragment
        implements IPlayerChannelProvider, IPlayerStateProvider, NetworkChangeReceiver.NetworkObserver,
        PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate, ModeChangeListener
{
    private static String TAG = "BCPlayerFragment";

    public interface UpdatePreviewListFragmentDelegate
    {
        public void updatePreviewListFragmentSoundState(int index, boolean state);
        public void updateChannelList();
        public void disallowCloseDevice();
    }

    private class E1UpgradeCallback implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret)
        {
            final Device device = (Device) callbackObj;
            // The plan request is only sent when the device reports a cloud firmware URL. An empty
            // or null URL ends here.
            if (!TextUtils.isEmpty(device.getSupportCloudNewFirmwareUrl()))
            {
                new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                    @Override
                    public void onConfirm(UserStoragePlanRequest.Bean bean)
                    {
                        // The user's earlier "cancel" choice is checked first, so an ignored
                        // prompt never costs the plan and cloud-list checks below.
                        boolean isE1DialogIgnored = (Boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", false);
                        if (isE1DialogIgnored)
                        {
                            return;
                        }
                        // An expiry equal to the current millisecond counts as expired, because
                        // the difference must be strictly positive.
                        boolean isVipAvailable = bean.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis() > 0;
                        List<String> vipDeviceList = bean.getDevices();
                        List<String> cloudDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
                        // A null cloud-bound list is treated as "not a cloud device" rather than
                        // an error.
                        boolean isCloudDevice = (cloudDeviceList != null && cloudDeviceList.contains(device.getDeviceUid()));
                        // All three must hold: the device is in the plan's list, the plan has not
                        // expired, and the device is cloud-bound.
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
        // Guards against stacking a second prompt when several upgrade callbacks arrive. It also
        // skips the prompt when the fragment is detached or has no context, because the builder
        // needs a live context.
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
                            // This is the same key read in onConfirm. Once it is stored as true,
                            // every later upgrade prompt is suppressed before any plan check runs.
                            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", true);
                        }
                    })
                    .setCancelable(false)
                    .show();
            // The flag is set after show() and cleared only by the two buttons. Because the dialog
            // is not cancelable, back or an outside tap cannot leave the flag stuck at true.
            mE1DialogShowing = true;
        }
    }

    private void goToUpgradeDevice(Device device)
    {
        GlobalAppManager.getInstance().setEditDevice(device);
        // The edit channel is always the device's first channel in unsorted order.
        GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
        Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The low-power check uses the current global channel, not the device being upgraded. For
        // a low-power channel only an information dialog is shown and the upgrade activity is not
        // started.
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

    // SoundOn shared by instances
    private static boolean mIsSoundOn = false;
    private boolean mE1DialogShowing = false;

    // Connector of the fragment
    private ConsolePreviewFragment.GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;

    private IPlayerChannelsController mCurrentChannelsController;
    private PlaybackController mPlaybackController;
    private ArrayList<Channel> mControlChannels = new ArrayList<Channel>(); // Channels to control

    private BCAudioPlayer mAudioPlayer;

    // For UI interaction
    private BCPlayerController mPlayerController;
    private PlayerLandscapeLayoutController mLandscapeController;
    private BCPlayerBar mPlayerBar;
    private BCPlayerNavigatorBar mNavigatorBar;
    private PipPopupWindow mMoreButtonPopupWindow;
    private RelativeLayout mPipScreenTouchBlockMask;
    private View mBlackColorMask;

    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();

    class BaseChannelStatusObserver implements ICallbackDelegate
    {
        @Override
        public void successCallback(Object callbackObj, int ret)
        {
            // Only the currently shown channel is checked. Other channels losing their binding
            // trigger nothing here.
            Channel channel = getCurrentChannel();
            if (channel != null && !channel.getIsBaseBindingChannel())
            {
                // Channel is no longer bound to the base
                mCurrentChannelsController.onUnbindCamera();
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

    // Runnables
    private class PlaybackStatusChangeRunnable implements Runnable
    {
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

            // Updates that arrive after leaving playback mode are discarded.
            if (getIsWorkingForPlayback() == false) {
                // Not in playback mode
                return;
            }

            // An index of -1 means the channel is no longer among the controlled channels, so its
            // late update is ignored.
            int index = mControlChannels.indexOf(mChannel);
            if (-1 != index)
            {
                mPlaybackController.onPlaybackStatusChanged();
                mPlayerController.updateCellStatus(index);
                mPlayerBar.updateBarState();
                mNavigatorBar.updateNavigatorTitle();
                mLandscapeController.updateAllPlayState();
            }
        }
    }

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
         * Requires a non-null channel. The audio data is cloned here, so run() pushes a copy taken
         * when the runnable was built, not whatever the channel holds later.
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
                // The stream type is forced to STREAM_MUSIC on the copy just before it is pushed.
                mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
                mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    }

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

            // Unlike the status, record and audio runnables, this one does not check playback
            // mode. Frames are handled for status 6 or 7, and any other status skips the redraw.
            if (6 == mChannel.getPlaybackStatus()
                    || 7 == mChannel.getPlaybackStatus())
            {
                //When buffer is finished while playing record, we need to set status as VIDEO_OK to disable status masks.
                if (mChannel.getPlaybackFrameData() != null) {
                    // Status 7 with frame data present is rewritten to 6 before the controller
                    // sees the frame.
                    if (7 == mChannel.getPlaybackStatus()) {
                        //When EOF and frameData contains data,we have buffer to play, so removing status mask.
                        mChannel.setPlaybackStatus(6);
                    }
                }

                mPlaybackController.onPlaybackVideoDataChanged(mChannel);
                mPlayerController.updateCellImageData(index);
            }
        }
    }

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

            // The console fragment is created at field initialisation, so this check does not
            // depend on the channel.
            if (mConsolePreviewFragment != null)
            {
                mPlayerBar.updateFloodlightState(mChannel.isFloodlightOpen());
            }
        }
    }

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
            // Initial visibility follows the current channel's day/night support. setIsPlayback
            // later overrides it without that check.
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

                        // Assumes a current channel exists when the button is tapped.
                        getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                        Intent currentIntent = new Intent(getActivity(), PlayerPictureInPictureActivity.class);
                        currentIntent.putExtra("CHANNEL_ID", getCurrentChannel().getChannelId());
                        currentIntent.putExtra("DEVICE_ID", getCurrentChannel().getDeviceId());
                        currentIntent.putExtra("IS_SOUND_ON", isSoundOn());
                        getCurrentChannel().setIsPreviewOnPictureInPicture(true);
                        startActivity(currentIntent);
                        // The other activities are finished only while the fragment is still
                        // attached to an activity.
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
            // This later call overrides setFocusable(true) above, so the window ends up not
            // focusable.
            setFocusable(false);

            // The preference defaults to true, so the tip shows on the first run until
            // showAsDropDown stores false.
            mIsFirstTimeShowPipButton = (boolean) Utility.getShareFileData(Utility.getApplicationContext(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", true);
            Log.d(TAG, "PipPopupWindow: mIsFirstTimeShowPipButton = " + mIsFirstTimeShowPipButton);
        }

        /**
         * In live mode the button needs API 26 (O) or higher and at least one channel. In playback
         * mode the visibility set by setIsPlayback is kept.
         */
        public void showPipButtonAccordingToChannelSizeAndAndroidVersion(){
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
            // The black mask and the tips layout are hidden together whenever either is visible.
            if (mBlackColorMask.getVisibility() == View.VISIBLE || mPipTipsLayout.getVisibility() == View.VISIBLE) {
                mBlackColorMask.setVisibility(View.GONE);
                mPipTipsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void showAsDropDown(View anchor)
        {
            // The flag is persisted as false before the tip is shown, so the tip appears at most
            // once, even if the window is torn down right after.
            if (mIsFirstTimeShowPipButton && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)&&getChannels()!=null&&getChannels().size()!=0){
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_PIP_BUTTON", false);
                mIsFirstTimeShowPipButton = false;
                mBlackColorMask.setVisibility(View.VISIBLE);
                mPipTipsLayout.setVisibility(View.VISIBLE);
            }

            // The touch-block mask is shown before the window itself is shown.
            mPipScreenTouchBlockMask.setVisibility(View.VISIBLE);
            super.showAsDropDown(anchor);
        }

        /**
         * Playback hides day/night, picture-in-picture and immersive. Live mode shows all three,
         * with no day/night capability check.
         */
        public void setIsPlayback(boolean isForPlayback)
        {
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
         * Holds the name of the top back-stack entry seen last time, or null when the stack was
         * empty.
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
            // When the stack empties, the console that was on top decides which mode to restore.
            // Playback returns to the LIVE console mode, and the others return to the MAIN live
            // sub-mode. An unknown or null last name changes nothing.
            if (count == 0)
            {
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
                // The top of the back stack is the last entry, at count - 1.
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(count - 1);
                curName = backStackEntry.getName();
                // Mode changes fire only when leaving an empty stack. An entry pushed over an open
                // console just updates mLastName.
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
            // This is updated on every change, so an empty stack resets the name to null for the
            // next entry.
            mLastName = curName;
        }
    }

    private class GoAlarmLiveListener implements BaseActivity.GoToAlarmLiveListener
    {
        @Override
        public void onWillGoToPlayerForAlarmLive()
        {
            // Open bar popups are closed before the player switches to alarm live view.
            mPlayerBar.hidePopupWindows();
        }
    }


    /**
     * Forwards straight to the player controller, which must already be set.
     */
    public void setPlayerVisible(int visibility)
    {
        mPlayerController.setPlayerVisible(visibility);
    }
}

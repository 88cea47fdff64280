/*
 * Drives the player console's first-level menu for live preview. Once the activity is created, it
 * builds a BCPlayerConsoleFirstMenu over the fragment's view and wires each menu click to a
 * sub-fragment (PTZ, talk, clip, playback) or to the HDD format or no-HDD flows. Launch arguments
 * can send it straight into playback. Each time the fragment becomes visible, reloadMenus reads
 * the current channel and its device and pushes capability flags into the menu, while a touch
 * listener turns a mostly-leftward swipe into a call on the registered delegate.
 */
package com.android.bc.player.consolefragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.player.BCPlayerConsoleFirstMenu;
import com.android.bc.player.HddErrorTipsDialog;
import com.android.bc.realplay.MenusDisplay;
import com.android.bc.remoteConfig.HDDFragment;

import java.lang.ref.WeakReference;

/**
 * Player console fragment of main page.
 */
public class ConsolePreviewFragment extends ConsoleFragment implements MenusDisplay {

    /**
     * Delegate for switching to the preview list fragment on a left swipe.
     */
    public interface GoToPreviewListFragmentDelegate {
        /**
         * Called from the touch listener on every ACTION_MOVE event that passes the swipe test, so
         * one long gesture can call it several times.
         */
        void goToPreviewListFragment();
    }

    /**
     * Image shown in the no-HDD dialog; it stays null until showNoHddTipsLayout stores one, and
     * showNoHddDialog passes whatever it holds at that moment.
     */
    private Bitmap mDeviceHddTipsImageBitmap;

    private GoToPreviewListFragmentDelegate mGoToPreviewListFragmentDelegate;

    /**
     * Created in onActivityCreated only when getView() is non-null; reloadMenus and the HDD tip
     * methods dereference it, so they rely on that step having run.
     */
    BCPlayerConsoleFirstMenu mBcPlayerConsoleFirstMenu;

    /**
     * Handed to UIHandler when the fragment turns invisible, to drop it from the floodlight-manual
     * command callbacks.
     */
    private ICallbackDelegate mSetFloodlightCallback;

    private BCBubblePopupWindow mFloodlightTipsPopupWindow;

    @Override
    int getLayoutID() {
        return R.layout.player_first_menu_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化一级菜单
        View contentView = getView();

        if (contentView != null) {
            mBcPlayerConsoleFirstMenu = new BCPlayerConsoleFirstMenu(contentView);
            // 设置一级菜单监听
            mBcPlayerConsoleFirstMenu.setPreviewFirstMenuDelegate(new BC_E_FirstMenu());
            // 判断当前回放并且打开当前界面
            if (getArguments() != null) {
                // "playbackBase" opens playback and forwards the same flag to the playback
                // fragment; otherwise "OPEN_PLAYBACK_RIGHT_NOW" opens playback with no arguments,
                // and both paths report the same enterPlayback event.
                if (getArguments().getBoolean("playbackBase")) {
                    ConsolePlaybackFragment consolePlaybackFragment = new ConsolePlaybackFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("playbackBase", true);
                    consolePlaybackFragment.setArguments(args);
                    goToSubFragment(consolePlaybackFragment, -1);
                    reportEvent("player", "enterPlayback");
                } else {
                    if (getArguments().getBoolean("OPEN_PLAYBACK_RIGHT_NOW", false)) {
                        ConsolePlaybackFragment consolePlaybackFragment =
                                new ConsolePlaybackFragment();
                        goToSubFragment(consolePlaybackFragment, -1);
                        reportEvent("player", "enterPlayback");
                    }
                }
            }

            if (contentView != null) {
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    // Gesture start in raw screen coordinates, recorded on ACTION_DOWN and reused
                    // for every later move of the same touch.
                    int mStartX = 0;
                    int mStartY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mStartX = (int) event.getRawX();
                                mStartY = (int) event.getRawY();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int endX = (int) event.getRawX();
                                int endY = (int) event.getRawY();
                                int distanceX = endX - mStartX;
                                int distanceY = endY - mStartY;
                                // Mostly horizontal swipe to the left
                                if (20 < -distanceX) {
                                    // Worked example: start (500, 300) and move to (460, 310)
                                    // gives distanceX -40 and distanceY 10, so 40 > 20 and 40 > 20
                                    // and the delegate fires; moving to (460, 330) instead gives
                                    // distanceY 30, and 40 is not above 60, so the swipe counts as
                                    // too diagonal.
                                    if (Math.abs(distanceX) > Math.abs(distanceY * 2)) {
                                        if (mGoToPreviewListFragmentDelegate != null) {
                                            mGoToPreviewListFragmentDelegate
                                                    .goToPreviewListFragment();
                                        }
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                // Because every event is consumed here, release is forwarded to
                                // performClick so the view's click handling and accessibility
                                // still see a click.
                                contentView.performClick();
                                break;

                            default:
                                break;
                        }
                        // Returning true for ACTION_DOWN as well keeps the rest of the gesture
                        // coming to this listener.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** 一级菜单点击监听 */
    class BC_E_FirstMenu implements BCPlayerConsoleFirstMenu.FirstMenuDelegate {

        @Override
        public void onPTZClick() {
            goToPTZFragment();
        }

        @Override
        public void onTalkClick() {
            goToSubFragment(new ConsoleTalkFragment(), -1);
        }

        @Override
        public void onClipClick() {
            goToSubFragment(new ConsoleClipFragment(), -1);
            reportEvent("player", "enterClip");
        }

        @Override
        public void onPlaybackClick() {
            ConsolePlaybackFragment fragment = new ConsolePlaybackFragment();
            goToSubFragment(fragment, -1);
            reportEvent("player", "enterPlayback");
        }

        @Override
        public void onHddNeedToFormatClick() {
            goToFormat();
        }

        @Override
        public void onShowNoHddTipsClick() {
            showNoHddDialog();
        }
    }

    /**
     * Returns quietly when there is no current channel or device. It calls
     * initRemoteManagerOfDeviceAndChannels on the live device before cloning it, then stores the
     * clone as the edit device but the live channel object as the edit channel.
     */
    public void goToFormat() {
        Channel currentChannel = getPlayerChannelProvider().getCurrentChannel();
        if (currentChannel == null) {
            return;
        }
        Device channelDevice = currentChannel.getDevice();
        if (channelDevice == null) {
            return;
        }
        channelDevice.initRemoteManagerOfDeviceAndChannels();

        Device localEditDevice = (Device) channelDevice.clone();
        GlobalAppManager.getInstance().setEditDevice(localEditDevice);
        GlobalAppManager.getInstance().setEditChannel(currentChannel);

        HDDFragment hddFragment = HDDFragment.newInstance(true);
        // Opened through the player state provider's fragment rather than this fragment's own
        // goToSubFragment.
        getPlayerStateProvider().getFragment().goToSubFragment(hddFragment);
    }

    private void showNoHddDialog() {
        if (getContext() == null) {
            return;
        }
        // Locks the activity to portrait while the dialog is open; onDismiss then sets
        // SCREEN_ORIENTATION_USER rather than whatever orientation was requested before.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        HddErrorTipsDialog dialog =
                new HddErrorTipsDialog(
                        getContext(),
                        mDeviceHddTipsImageBitmap,
                        new HddErrorTipsDialog.HddErrorTipsDialogDelegate() {
                            @Override
                            public void onDismiss() {
                                // The activity may be gone by the time the dialog closes, so the
                                // orientation reset is skipped then.
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity()
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                        },
                        false);
        dialog.show();
    }

    public void goToPTZFragment() {
        goToSubFragment(new ConsolePTZFragment(), -1);
    }

    @Override
    protected void onFragmentInVisible() {
        // Unregisters the floodlight-manual callback while hidden, so a later reply to that
        // command does not reach this fragment.
        UIHandler.getInstance()
                .removeCallbackToAll(BC_CMD_E.E_BC_CMD_FLOODLIGHT_MANUAL, mSetFloodlightCallback);
    }

    @Override
    protected void onFragmentVisible() {
        // Rebuilt on each return to visibility, since the current channel or its abilities may
        // have changed while hidden.
        reloadMenus();
    }

    @Override
    public void reloadMenus() {
        // Defaults describe "no channel": nothing supported, device treated as not logged in, IPC
        // true; these reach the menu unchanged when the channel or its device is null.
        boolean isSupportPT = false;
        boolean isSupportZoom = false;
        boolean isSupportTalk = false;
        boolean isSupportClip = false;
        boolean isDeviceNotLoggedIn = true;
        boolean isSupportPlayback = false;

        boolean isPlaybackNoHDD = false;
        boolean isPlaybackNeedToFormat = false;

        boolean isHasAdmin = false;
        boolean isIPCDevice = true;
        boolean isSupportFloodlight = false;
        boolean isFloodlightOpen = false;

        Channel ch = getPlayerChannelProvider().getCurrentChannel();
        if (ch != null && ch.getDevice() != null) {
            Device dev = ch.getDevice();
            isIPCDevice = dev.getIsIPCDevice();
            isHasAdmin = dev.getHasAdminPermission();
            if (ch.getIsHasCamera()) {

                // PT, zoom and talk need both a camera and admin permission; clip needs only a
                // camera, and the device's clip-upgrade flag also enables it.
                if (isHasAdmin) {
                    isSupportPT = ch.getIsSupportPT();
                    isSupportZoom = ch.getIsSupportZoomAndFocus();
                    isSupportTalk = ch.getIsSupportTalk();
                }

                isSupportClip = ch.getIsSupportClip() || dev.isSupportClipUpgrade();
            }

            // A device without ability data is reported to the menu as not logged in.
            isDeviceNotLoggedIn = !dev.isHasAbilityData();
            isSupportPlayback = dev.getIsSupportPlayback();

            // 1: no HDD, 2: HDD needs formatting
            if (1 == dev.getPlaybackHddState()) {
                // Any HDD state other than 1 or 2 leaves both playback HDD flags false.
                isPlaybackNoHDD = true;
            } else if (2 == dev.getPlaybackHddState()) {
                isPlaybackNeedToFormat = true;
            }

            // Floodlight flags are read whether or not the channel has a camera.
            isSupportFloodlight = ch.getIsSupportFloodlight();
            isFloodlightOpen = ch.isFloodlightOpen();
        }
        // All twelve arguments are booleans, so their order must match reloadPages exactly; a swap
        // would still compile.
        mBcPlayerConsoleFirstMenu.reloadPages(
                isSupportPT,
                isSupportZoom,
                isSupportTalk,
                isSupportClip,
                isDeviceNotLoggedIn,
                isHasAdmin,
                isSupportPlayback,
                isPlaybackNoHDD,
                isPlaybackNeedToFormat,
                isIPCDevice,
                isSupportFloodlight,
                isFloodlightOpen);
    }

    /**
     * Already in playback: re-searches files (passing false) only when the channel is unchanged,
     * and does nothing here when it changed. Otherwise it switches to live first, then opens a new
     * playback sub-fragment.
     */
    public void goSeeAlarmPlayback(boolean isChannelChanged) {
        // 判断回放状态，进入预览到回放
        if (getPlayerStateProvider().getIsWorkingForPlayback()) {
            if (!isChannelChanged) {
                getPlayerStateProvider()
                        .getPlaybackControllerProvider()
                        .playbackFilesSearch(false);
            }
        } else {
            getPlayerStateProvider().gotoLive();
            ConsolePlaybackFragment playbackFragment = new ConsolePlaybackFragment();
            goToSubFragment(playbackFragment, -1);
            reportEvent("player", "enterPlayback");
        }
    }

    public void setScrollDelegate(GoToPreviewListFragmentDelegate delegate) {
        // Passing null clears the delegate, which turns the left swipe into a no-op.
        mGoToPreviewListFragmentDelegate = new WeakReference<>(delegate).get();
    }

    public void showNoHddTipsLayout(
            Bitmap hddTipsBitmap, boolean isLoadImageSuccess, boolean isSupportSDCard
    ) {
        // The bitmap is kept for the later no-HDD dialog even when isLoadImageSuccess is false.
        mDeviceHddTipsImageBitmap = hddTipsBitmap;
        mBcPlayerConsoleFirstMenu.showNoHddErrorTips(isSupportSDCard, isLoadImageSuccess);
    }

    public void showHddNotFormatTipsLayout() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        boolean isSupportSDCard = false;
        if (channel != null && channel.getDevice() != null) {
            // Without a channel or device, the tips are shown as for a device with no SD card
            // support.
            isSupportSDCard = channel.getDevice().getIsSupportSDCard();
        }
        mBcPlayerConsoleFirstMenu.showHddNoFormatTips(isSupportSDCard);
    }

    public void hideHddErrorTipsLayout() {
        mBcPlayerConsoleFirstMenu.hideHddErrorTips();
    }

    /**
     * Returns null until showNoHddTipsLayout has stored an image.
     */
    public Bitmap getDeviceHddTipsImageBitmap() {
        return mDeviceHddTipsImageBitmap;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Callbacks for channel selection and visibility changes, control-button presses, screen-mode
 * transitions and sound toggles. It also covers device, network, alarm and unbind updates, and
 * ends with onDestroy.
 */
package com.android.bc.player;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

public interface IPlayerChannelsController {

    void onSelectedChannelChanged(Channel oldChannel, Channel newChannel);

    void onVisibleChannelsChanged();

    // Control buttons

    void onReconnectViewClick(int index);


    boolean acceptElectronicZoomIn();   // if a channel not support electronic zoom in, it may return false.

    boolean acceptChangeScreenMode();

    void onBtnPlayClicked(boolean isPlaying);

    void onBtnCaptureClicked();

    void onBtnRecordClicked();

    void onBtnBalanceClicked();

    void onBtnFluentClicked();

    void onBtnClearClicked();

    /**
     * Paired with onScreenModeDidChanged; both receive the old and the new mode, this one before
     * the switch and the other after it.
     */
    void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE old_mode, PLAYER_DEF.SCREEN_MODE new_mode);

    void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE old_mode, PLAYER_DEF.SCREEN_MODE new_mode);

    void onSoundStateChanged(boolean isSoundOn);


    // Update UI

    void onDeviceCameraStateChanged(Device device);

    void onDeviceLoginStateChanged(Device device);

    void onDeviceAbilityChanged(Device device);

    void onNetworkChanged(BC_NET_TYPE netType);

    void onManualAlarmClick();

    void onUnbindCamera();

    void onDestroy();
}

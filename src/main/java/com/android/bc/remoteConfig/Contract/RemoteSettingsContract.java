package com.android.bc.remoteConfig.Contract;

import android.app.Activity;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import java.util.ArrayList;

public interface RemoteSettingsContract
{
    /**
     * Interface fields are always public static final. The values 0 and 1 must stay distinct for
     * any int compared against them.
     */
    public static final int LedLightIndex = 0;
    public static final int infraredLampIndex = 1;

    /**
     * The interface keeps its lowercase name, and the View below refers to it by that name.
     */
    interface presenter
    {
        /**
         * If the device support to push , it will return true,if not,it will return false
         *
         * @return boolean
         */
        boolean getIsSupportPushEnable();

        /**
         * @return Object {@link Device}
         */
        Device getDevice();

        /**
         * If the device support auto update by cloud,it will return true,if not,if will return false
         *
         * @return boolean
         */
        boolean getIsSupportAutoUpdate();

        boolean getIsSupportTimeLapse();

        boolean getIsSupportWifi();

        boolean getIsMdPushToggleOpen();

        /**
         * If the device had opened the push,it will return true,if not,it will return false;
         *
         * @return boolean
         */
        boolean getIsPushEnable();

        /**
         * If the device is IPC device,it will return true,if not,it will return false;
         *
         * @return boolean
         */
        boolean getIsIpc();

        /**
         * If the device is NVR device,it will return true,if not,it will return false;
         *
         * @return boolean
         */
        boolean getIsNvr();

        /**
         * If return true, please hide login and check then go to next step
         *
         * @return boolean
         */
        boolean getIsShowShare();

        void login(boolean isFromSetting);

        boolean getIsDvr();

        void getDataAndRefreshUi();

        void getLEDData();

        void getSoundOpenData();

        void setPushData(boolean pushValue);


        /**
         * If this return is true,please show the push taskType UI,when you click set to open or close push
         * you can directly go to UI page;
         * If this return is false,please hide the push taskType UI,when you click set to open or close push
         * you must send push cmd first,and then create MQTT channel and send push taskType cmd when you success
         * rather than directly go to UI page when you click the button.
         *
         * @return boolean
         */
        boolean isNewPushTaskVersion();

        void setEditingChannel(Channel channel);

        Channel getEditingChannel();

        /**
         * lightType is a plain int. LedLightIndex and infraredLampIndex are the only named values
         * for it in this contract.
         */
        void setLedData(int lightType, boolean enableSchedule, boolean isEnableLed);

        void setSoundOpenData(boolean enable);

        void setAudioAlarm(boolean isChecked);

        void deleteDevice();

        /**
         * Return ip camera and battery camera from device channel list;
         *
         * @return Channel list
         */

        ArrayList<Channel> getChannelList();

        /**
         * If this device had supported the time lapse task or history,it will return true.
         *
         * @return boolean
         */
        boolean getIsNewNvr();

        /**
         * If return true, please show notification(push) of nvr push,when you click set to open or close push
         * you can directly go to UI page;
         * If return true, please hide notification(push) of nvr push,and if return false please hide the button of nvr push
         *
         * @return boolean
         */
        boolean isSupportNvrPushNotification();

        /**
         * If return true, please show motion detection of nvr push,when you click set to open or close push
         * you can directly go to UI page;
         * If return true, please hide motion detection of nvr push,and if return false, please hide the button of motion detection
         * of motion IPC push
         *
         * @return boolean
         */
        boolean isSupportIpcPushNotification();

        /**
         * The View counterpart refreshUiAfterSetMdPushNotification takes the same two flags in the
         * same order.
         */
        void setMdPushNotification(boolean isIpcGroup, boolean isOpen);

        void removeAllCallBack();

        boolean isBatteryDevice();

        String getDeviceName();

        String getDeviceImageUrl();

        String getDeviceModel();

        String getDeviceTypeString();
    }

    interface View
    {
        void setPresenter(RemoteSettingsContract.presenter presenter);

        void initRecyclerView(int spanCount);

        /**
         * Fourteen booleans in a fixed order. A misplaced argument still compiles, so callers and
         * implementations must keep exactly this order.
         */
        void setViewsVisibility(boolean isShowLedLight, boolean isShowInfraredLight, boolean isShowPush, boolean isShowMotionDetectionPush, boolean isShowSoundsOpen, boolean isShowPirSoundsOpen, boolean isShowMotionSoundsOpen, boolean isShowAudioScheduleOpen, boolean isShowNetworkManagement, boolean isShowShare, boolean isShowTimeLapseSetting, boolean isShowAutoUpdate, boolean isShowCapacity, boolean isShowMemoryLayout);

        void setPushUi(boolean open);

        void setShareUi(boolean isNeedToShow);

        void getWifiInfoSuccess(int connectWifiType, String wifiName, boolean isWifiOn, boolean isConnectWifi);

        /**
         * These names start with a capital letter, and implementations must match that case to
         * override them.
         */
        void PushWaring();

        void UpdateNeedUpdateStatus();

        /**
         * A long positional list of mostly booleans, with usedCapacity and totalCapacity as long,
         * ssid as String and rssi as int. Swapping two booleans compiles without error, so every
         * argument must follow this exact order.
         */
        void refreshUIAfterLoaded(boolean isPushEnabled, boolean isMdPushEnable, boolean isSoundsOpen
                , boolean isPirSoundsOpen, boolean isMotionSoundsOpen, boolean isAudioScheduleOpen, boolean isLedOpen, boolean isShareEnable, boolean isSupportPushEnable, boolean isSupportShare, boolean isSupportAutoUpdate, boolean isSupportTimeLapse, long usedCapacity, long totalCapacity, boolean isSupportWifi, boolean isSupportAi, boolean isSupportLedEnable, boolean isSupportPir, boolean isSupportMd, boolean isSupportSoundsEncode, boolean isSupportAudioAlarm, boolean isSupportNvrPushNotification, boolean isSupportMdPush, boolean isSupportIpcPushNotification, boolean isSupportPirSound, boolean isSupportAudioSchedule, boolean isBatteryDevice, boolean isNewPushTaskVersion, String ssid,int rssi, String deviceModel, boolean isAdmin, boolean isDvr, boolean isIpc, boolean isNvr, boolean isNewNvr, boolean isDeviceOnline, boolean isPasswordRight, boolean isDeviceInited, boolean isVisitor, boolean isAnyChannelOnline, boolean isAllChannelOnline, boolean isNeedToShowUpdateView, boolean isFragmentDetached, boolean isShowShare, boolean isSuccess, boolean isHaveWifi, boolean isDetectionTimeLapseTaskOn, boolean isMdPushOn);

        void showDeleteDeviceFailedUi();

        void showNeedToCloseManually();

        Activity getMyActivity();

        boolean getIsFragmentDetached();

        void backLastFragment();

        void showNotAdminLayout();

        void showAllVideoLostLayout();

        void setRetryLayoutAfterLoaded(boolean isAdmin);

        void setUninitializedLayoutAfterLoaded();

        void showAllVideoLossUi();

        /**
         * Takes lightType and enableSchedule like setLedData, but has no flag for whether the LED
         * is on.
         */
        void refreshUiOnSetLedFinish(int lightType, boolean enableSchedule);

        /**
         * The last two values are used and free space, whereas refreshUIAfterLoaded takes used and
         * total capacity, so free must not be passed where total is expected.
         */
        void refreshAfterLoaded(boolean isPushEnable, boolean isMdPushEnable, boolean isSoundOpen, boolean isPirSoundOpen, boolean isMotionSoundOpen, long used, long free);

        void refreshUiAfterSetPush(boolean isPush, boolean isSet);

        void refreshUiAfterSetMdPushNotification(boolean IsIpcPush, boolean enable);

        void refreshUiOnSetSoundEncodeFinish(boolean isSetEnableSuccess);

        void setUiAfterSetPirSoundEnable(boolean isPirEnable, boolean isSuccess);

        void setUiAfterSetMotionSoundEnable(boolean isMotionEnable, boolean isSuccess);

        void becomeToBatteryLayout(Channel channel, Device device);

        void becomeToNotBatteryLayout();

        void setUiAfterSetAudioScheduleEnable(boolean isEnable, boolean isSuccess);

        void setPasswordErrorLayoutAfterLoaded();
    }
}

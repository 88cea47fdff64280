/*
 * Declares the display-settings contract. The presenter loads, and separately saves, OSD, ISP,
 * camera-mode and advanced ISP data plus a day/night threshold. The view is given its presenter
 * through setPresenter and is told the outcome of each save through a failure method for that kind
 * of data.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

public interface RemoteDisplayContract
{
    interface View
    {
        void setPresenter(RemoteDisplayContract.presenter presenter);

        void loadSuccess();

        void loadFail();

        /**
         * Receives the loaded OSD, ISP and camera-mode data with one support flag per section;
         * isSupportMode is a boxed Boolean, so unlike the other flags it can be null.
         */
        void initListByChannelAbility(CameraISPData ispData, OSDData osd, CameraModeInfo cameraModeData
                , boolean isSupportBacklight, boolean isSupportExposure, Boolean isSupportMode
                , boolean isSupportWhitebalance, boolean isSupport3DNR, boolean isSupportAdvanceISP);

        /**
         * autoChangeSupported is also a boxed Boolean and may be null.
         */
        void setModeUi(Boolean autoChangeSupported, CameraModeInfo CameraModeInfo);

        void setBackLightUi(boolean open, CameraISPData ipsData);

        void setExposureUi(boolean clear, CameraISPData ipsData);

        void setBalanceUi(boolean open, CameraISPData ipsData);

        void set3dUi(boolean open, CameraISPData ipsData);



        void showSetOsdFailedUi();

        void showSetIpsFailedUi();

        void showSetCameraModeFailedUi();

        void showSetAdvanceIspFailedUi();


        void showSetDayNightThresholdFailedUi();

        void showSetDayNightThresholdSuccessUi();

        void showSetDayNightThresholdNotSupportUi();
    }
    interface presenter
    {
        void getData();

        Device getSelectedDevice();

        Channel getSelectedChannel();

        CameraModeInfo getTempCameraModeData();

        CameraISPData getTempISP();

        /**
         * These four change checks, like the view's backlight, exposure, white-balance and 3D
         * setters, split the ISP data into separate sections.
         */
        boolean is3DNRDataChanged();

        boolean isExposureDataChanged();

        boolean isBackLightDataChanged();

        boolean isWhiteBalanceDataChanged();

        OSDData getTempOSD();

        /**
         * Only the day/night threshold has success and not-supported view callbacks; each other
         * set method has just a failure callback on the view.
         */
        void setDayNightThreshold(int value);

        boolean getSupportAdjustDayNightMode();

        void setOsdData();

        void setIspData();

        void setCameraModeData();

        void setAdvanceIspData();
        void removeCallback();
    }
}

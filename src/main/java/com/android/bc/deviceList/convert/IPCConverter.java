/*
 * Builds the IPCItem shown for a single-channel camera, reading only the first channel in unsorted
 * order. When that channel is missing it returns a default item that carries only the connection
 * status text. Otherwise it collects the snapshot path, battery icon and percent, PIR button
 * state, mobile network mode and signal level into a new IPCItem. It then sets the account, smart
 * home, cloud and base-station flags from the cloud binding list and the device's stored info. A
 * single eagerly created instance is shared through getsInstance, and the constructor is private.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.util.Utility;

import java.util.List;

public class IPCConverter implements Converter {

    private static IPCConverter sInstance = new IPCConverter();

    public static IPCConverter getsInstance(){return sInstance;}

    private IPCConverter(){

    }

    @Override
    public Viewable convertDevice(Device device) {
        Viewable viewable;
        Channel channel = device.getChannelAtIndexUnsorted(0);

        if (channel == null) {
            // With no channel there is nothing to read snapshots or battery data from, so only the
            // subtitle is set on the default item.
            IPCItem ipcItem = IPCItem.getDefaultInstance(device);
            ipcItem.connectStatus = getSubtitle(device);
            viewable = ipcItem;
        } else {
            String snappicPath;
            int batteryStatus;
            int batteryPercent;

            snappicPath = channel.getChannelLiveSnapPath();
            // Both this call and the line above read channel 0 through the same unsorted lookup
            // used at the top of the method.
            batteryStatus = getBatteryStatus(device);
            if (device.isBatteryDevice() && device.isHasAbilityData()) {
                batteryPercent = channel.getBatteryPercent();
            } else {
                // -1 marks the percent as unknown for devices that are not battery powered or have
                // no ability data yet.
                batteryPercent = -1;
            }

            // Argus cameras at 5 percent or below report 0
            if ((device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_2
                    || device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_3
                    || device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_ARGUS_PRO)
                    && batteryPercent <= 5 && batteryPercent > 0) {
                batteryPercent = 0;
            }

            String title = device.getDeviceName();
            String subTitle = getSubtitle(device);

            int pirBtnStatus =
                    configPirStatus(device);

            IPCItem ipcItem =
                    new IPCItem(
                            snappicPath,
                            BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState() ? 1 : 0,
                            batteryStatus,
                            batteryPercent,
                            channel.getIsChargeableCamera(),
                            channel.isLowPowerNotCharging(),
                            title,
                            subTitle,
                            pirBtnStatus,
                            mobileNetworkMode(device),
                            signalLevel(device)
                    );

            // isAccount needs the device UID to be in the cloud-bound list; a null list counts as
            // not bound.
            List<String> cloudList = BindDeviceListManager.getCloudBoundDeviceList();
            ipcItem.isAccount = cloudList != null && cloudList.contains(device.getDeviceUid());
            // Smart home and cloud flags can only be true when isAccount is true.
            ipcItem.isSmartHome = ipcItem.isAccount && device.getIsSmartHomeOpen();
            ipcItem.isCloud = ipcItem.isAccount
                    && device.getDBDeviceInfo().getIsCloudServiceActive();
            // Only the first bind entry is checked; an empty list or null bind info gives false.
            ipcItem.isBase = device.getBasebindInfo() != null
                    && device.getBasebindInfo().getBindInfoList().size() > 0
                    && device.getBasebindInfo().getBindInfoList().get(0).getIsBind();

            viewable = ipcItem;
        }

        return viewable;
    }

    /**
     * Returns the signal level only for GO or GO_PT devices that have mobile network info; every
     * other device gets 0.
     */
    private int signalLevel(Device device) {
        int iSingalLevel = 0;
        if (device.mMobileNetworkInfo != null
                && (device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                || device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT)) {
            iSingalLevel = device.mMobileNetworkInfo.iSignalLevel;
        }
        return iSingalLevel;
    }

    /**
     * Gives the numeric mode value for GO or GO_PT devices with mobile info, and 0 when the info
     * or its mode is null or the type differs.
     */
    private int mobileNetworkMode(Device device) {

        int iNetworkMode = 0;
        // Check whether it is a mobile network device.
        if (device.mMobileNetworkInfo != null
                && (device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                || device.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT)) {
            MobileNetworkInfo.BC_3G4G_MODE_E eMode = device.mMobileNetworkInfo.eMode;
            if (eMode != null) {
                iNetworkMode = eMode.getValue();
            }
        }
        return iNetworkMode;
    }

    /**
     * The button is hidden unless the device is battery powered and the user has admin rights.
     * Among those, devices that support RF show open or closed from the RF alarm flag stored in
     * the device's database info, and the rest stay hidden.
     */
    private int configPirStatus(Device device) {
        int pirBtn = IPCItem.PIR_DISPLAY_HIDE;
        if (device.isBatteryDevice() && device.getHasAdminPermission()) {
            boolean isSupport = device.getIsSupportRf();
            Boolean isOpen = device.getDBDeviceInfo().getIsRfAlarmOpen();
            if (isSupport) {
                pirBtn = isOpen ? IPCItem.PIR_DISPLAY_OPEN : IPCItem.PIR_DISPLAY_CLOSE;
            } else {
                pirBtn = IPCItem.PIR_DISPLAY_HIDE;
            }
        }
        return pirBtn;
    }

    /**
     * Unlike the DeviceConverter version, this one handles every password error. With default
     * credentials, battery devices ask for the password alone and others for username and
     * password. Without default credentials, battery devices or the user "admin" get the plain
     * password error, and any other user gets the username/password error.
     */
    private String getSubtitle(Device device) {
        BC_DEVICE_STATE_E state = device.getDeviceState();
        state = state == null ? BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED : state;
        String subtitle;
        if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && device.getIsShowSetupWizard()) {
            subtitle = Utility.getResString(R.string.common_not_init);
        } else if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                && device.isDeviceUsernamePasswordDefault()) {
            if (device.isBatteryDevice()) {
                subtitle = Utility.getResString(R.string.devices_page_device_status_input_password);
            } else {
                subtitle = Utility.getResString(
                        R.string.devices_page_device_status_input_username_and_password);
            }
        } else if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            if (device.isBatteryDevice() || "admin".equals(device.getUserName())) {
                subtitle = Utility.getResString(R.string.common_login_passowrd_error);
            } else {
                subtitle = Utility
                        .getResString(
                                R.string.devices_page_device_status_username_psw_error);
            }
        } else {
            subtitle = state.getStateString();
        }
        return subtitle;
    }

    /**
     * Get battery status from the plugin type and charging state of the first channel.
     */
    private int getBatteryStatus(Device device) {
        // Plugin type 2 maps to solar and 1 to adapter; the charging flag picks the charging or
        // idle icon. For example, charging with type 1 gives BATTERY_DISPLAY_ADAPTER_CHARGING. Any
        // other type, or a missing channel, keeps the icon hidden.
        int state = IPCItem.BATTERY_DISPLAY_HIDE;
        Channel channel = device.getChannelAtIndexUnsorted(0);
        if (channel != null) {
            int pluginType = channel.getBatteryPluginType();
            if (channel.mIsCharging) {
                if (pluginType == 2) {
                    state = IPCItem.BATTERY_DISPLAY_SOLAR_CHARGING;
                } else if (pluginType == 1) {
                    state = IPCItem.BATTERY_DISPLAY_ADAPTER_CHARGING;
                } else {
                    state = IPCItem.BATTERY_DISPLAY_HIDE;
                }
            } else {
                if (pluginType == 2) {
                    state = IPCItem.BATTERY_DISPLAY_SOLAR_IDLE;
                } else if (pluginType == 1) {
                    state = IPCItem.BATTERY_DISPLAY_ADAPTER_IDLE;
                } else {
                    state = IPCItem.BATTERY_DISPLAY_HIDE;
                }
            }
        }
        return state;
    }
}

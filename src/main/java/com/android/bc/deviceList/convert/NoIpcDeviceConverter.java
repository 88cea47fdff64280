/*
 * Fills in the DeviceConverter steps for devices that are not single IPC cameras, used through one
 * shared eager singleton. It builds one camera row per sorted channel and maps the device's RF
 * version and mode to the RF icon and alarm type, showing RF features only to admins. configIcon
 * picks the list icon from the online state and the password-safety flag. No extra configuration
 * is done after the item is built.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NoIpcDeviceConverter extends DeviceConverter {

    @SuppressWarnings("unused")
    private static final String TAG = "NoIpcDeviceConverter";
    private static NoIpcDeviceConverter sInstance = new NoIpcDeviceConverter();

    public static NoIpcDeviceConverter getInstance() {
        return sInstance;
    }

    private NoIpcDeviceConverter() {

    }

    @Override
    public int configIcon(Device device) {
        // An offline device always gets the off icon. An online device gets the unsafe icon only
        // when its password is flagged unsafe.
        return BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState() ?
                R.drawable.devicemanager_device_off_icon :
                !device.getIsUnsafePassword()
                        ? R.drawable.devicemanager_device_icon
                        : R.drawable.devicemanager_device_icon_unsafe;
    }

    @Override
    protected int configRFStatus(Device device) {

        // Stays NOT_SUPPORT for non-admins, RF version below 1, or any mode outside 0 to 2.
        int rfIcon = DeviceItem.RF_STATUS_NOT_SUPPORT;//rf none
        if (device.getHasAdminPermission()) {
            if (device.getRfVersion() >= 1) {
                int mode = device.getRFMode();
                switch (mode) {
                    case 0:
                        rfIcon = DeviceItem.RF_STATUS_ARM;// no  alarm
                        break;
                    case 1:
                        rfIcon = DeviceItem.RF_STATUS_HOME;//alarm auto
                        break;
                    case 2:
                        rfIcon = DeviceItem.RF_STATUS_SLEEP;//alarm
                        break;
                }
            }
        }
        return rfIcon;
    }

    @Override
    List<Viewable> configCameras(Device device) {

        ArrayList<Viewable> list = new ArrayList<>();
        // Rows follow the sorted channel order. Each row hides the battery and PIR controls and
        // uses -1 for the battery percent.
        for (Channel channel : device.getChannelListSorted()) {
            String title = channel.getChannelName();
            String thumb = channel.getChannelLiveSnapPath();
            String subtitle;
            // A channel with lost video shows the camera-lost text instead of the device's state
            // subtitle.
            if (channel.getIsVideoLostFromSDK()) {
                subtitle = Utility.getResString(R.string.live_player_cell_camera_lost);
            } else {
                subtitle = getSubtitle(device);
            }

            CameraItem cameraItem = new CameraItem(
                    title,
                    thumb,
                    subtitle,
                    CameraItem.BATTERY_DISPLAY_HIDE,
                    -1,
                    false,
                    false,
                    CameraItem.PIR_DISPLAY_HIDE,
                    false,
                    channel.getIsVideoLostFromSDK() && device.getIsSupportInitAP()
                            && device.getDeviceState()
                            == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                            && !device.getIsShowSetupWizard()
            );
            list.add(cameraItem);
        }

        return list;
    }

    @Override
    protected void configOthers(DeviceItem item, Device device) {

    }

    @Override
    public int configAlarmType(Device device) {
        // Every branch below overwrites this starting value.
        int alarmType = DeviceItem.ALARM_STATUS_RF_DISARM;

        if (device.getHasAdminPermission()) {
            // With admin rights, RF versions 1 and 2 give RF-only alarms, 3 gives RF disarm, and
            // any other version is not supported.
            if (1 == device.getRfVersion() || 2 == device.getRfVersion()) {
                alarmType = DeviceItem.ALARM_STATUS_ONLY_RF;
            } else if (3 == device.getRfVersion()) {
                alarmType = DeviceItem.ALARM_STATUS_RF_DISARM;
            } else {
                alarmType = DeviceItem.ALARM_STATUS_NOT_SUPPORT;
            }
        } else {
            alarmType = DeviceItem.ALARM_STATUS_NOT_SUPPORT;
        }

        return alarmType;
    }
}

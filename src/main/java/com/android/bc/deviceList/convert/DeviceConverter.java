/*
 * Turns a Device into a DeviceItem for the device list, with subclasses supplying the camera rows,
 * RF status and alarm type. convertDevice gathers the name, a state-based subtitle, the camera
 * list, RF icon, base-station flag and alarm type, builds the item, then passes it to configOthers
 * for any extra settings. getSubtitle is shared by subclasses for both the device row and its
 * camera rows.
 */
package com.android.bc.deviceList.convert;

import com.android.bc.R;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.List;

public abstract class DeviceConverter implements Converter {

    @Override
    public Viewable convertDevice(Device device) {

        String title = device.getDeviceName();
        String subtitle = getSubtitle(device);

        List<Viewable> list = configCameras(device);

        int rfIcon = configRFStatus(device);
        boolean hotspot = device.getIsBaseStationDevice();
        int alarm = configAlarmType(device);

        // The online flag is 1 only when the device state is exactly BC_DEVICE_STATE_OPEN_SUCCEED;
        // a null or any other state gives 0.
        DeviceItem item =
                new DeviceItem(
                        title,
                        subtitle,
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()
                                ? 1
                                : 0,

                        list,
                        rfIcon,
                        hotspot,
                        alarm);

        // Runs after construction so the subclass hook can adjust fields on the finished item.
        configOthers(item,device);

        return item;
    }

    protected abstract void configOthers(DeviceItem item,Device device);

    protected abstract int configIcon(Device device);
    protected abstract int configRFStatus(Device device);
    abstract List<Viewable> configCameras(Device device);
    abstract int configAlarmType(Device device);

    protected String getSubtitle(Device device) {
        BC_DEVICE_STATE_E state = device.getDeviceState();
        // A null state is read as closed, so the final branch can call getStateString without a
        // null check.
        state = state == null ? BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED : state;
        String subtitle;
        if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                && device.getIsShowSetupWizard()) {
            subtitle = Utility.getResString(R.string.common_not_init);
        } else if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                && device.isDeviceUsernamePasswordDefault()) {
            subtitle = Utility.getResString(
                    R.string.devices_page_device_status_input_username_and_password);
        } else {
            subtitle = state.getStateString();
        }

        return subtitle;
    }

}

/*
 * Toggles the RF (PIR) alarm of a single-channel device according to the PIR state currently shown
 * on its IPCItem. The command asks for open when the item shows closed and for closed otherwise.
 * On success it updates the RF detector, the stored RF flag and the device database, then flips
 * the item's state. The progress mark for channel 0 is set while the command runs and cleared on
 * success, failure or relogin.
 */
package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class DevicePirCallbackEvent implements OperationProcessor.CallbackEvent {

    private Device device;
    private DeviceListFragment fragment;
    private IPCItem item;

    public DevicePirCallbackEvent(Device device, IPCItem item, DeviceListFragment fragment) {
        this.device = device;
        this.item = item;
        this.fragment = fragment;
    }

    @Override
    public boolean needPermission() {
        return true;
    }

    @Override
    public int onSendCommand() {
        // Example: an item showing PIR_DISPLAY_CLOSE sends true (open); an item showing OPEN or
        // HIDE sends false.
        return device.remoteSetRfAlarmStatusJni(0, item.pirStatus == IPCItem.PIR_DISPLAY_CLOSE);
    }

    @Override
    public void onBeforeRelogin() {
        fragment.clearPirProgressing(device, 0);
    }

    @Override
    public void onProgressing() {
        fragment.setPirProgressing(device, 0);
    }

    @Override
    public void onCommandSetSuccess() {
        // These writes read the item state before it is flipped below; flipping first would store
        // the opposite value.
        device.getRFDetector().setIsEnable(item.pirStatus != IPCItem.PIR_DISPLAY_OPEN);
        device.getDBDeviceInfo().setIsRfAlarmOpen(item.pirStatus != IPCItem.PIR_DISPLAY_OPEN);
        GlobalAppManager.getInstance().updateDeviceInDB(device);
        if (item.pirStatus == IPCItem.PIR_DISPLAY_CLOSE) {
            item.pirStatus = IPCItem.PIR_DISPLAY_OPEN;
        } else {
            item.pirStatus = IPCItem.PIR_DISPLAY_CLOSE;
        }
        // The progress mark is cleared only after the item state has been flipped.
        fragment.clearPirProgressing(device, 0);
    }

    @Override
    public void onCommandSetFail() {
        Utility.showToast(ReLoginFragment.getErrorTip());
        fragment.clearPirProgressing(device, 0);
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_SET_RF_ALARM_STATUS;
    }

    @Override
    public Object getCallbackObject() {
        return device;
    }

    @Override
    public Payload getPayload() {
        Payload p = Payload.obtain();
        // -1 as the channel index marks a device-level PIR update rather than a per-channel one.
        p.setChannelSortedIndex(-1);
        p.setViewType(Payload.PIR);
        return p;
    }
}

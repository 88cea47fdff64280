/*
 * Switches the RF (PIR) alarm of one channel on a base-station device, picked by its index in the
 * device's sorted list of available channels. onSendCommand sends the native base-channel RF
 * command with the requested open state. The progress mark on the list fragment is set in
 * onProgressing and cleared on success, failure or before a relogin. On success the new state is
 * saved to the channel's database record; on failure an error toast is shown.
 */
package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

public class ChannelPirCallbackEvent implements OperationProcessor.CallbackEvent{

    private Device device;
    private int index;
    private boolean isOpen;
    private DeviceListFragment fragment;

    public ChannelPirCallbackEvent(Device device, int index, boolean isOpen,
            DeviceListFragment fragment) {
        this.device = device;
        this.index = index;
        this.isOpen = isOpen;
        this.fragment = fragment;
    }

    @Override
    public boolean needPermission() {
        return false;
    }

    @Override
    public int onSendCommand() {
        // The index must be valid for the available sorted list each time it is read here, on
        // success, and in getCallbackObject.
        Channel channel = device.getAvailableChannelListSorted().get(index);

        // The third argument is fixed at 0, and the return code is passed back to the caller.
        return JniAPI.nativeSetBaseChannelRfAlarmStatus(device.getDeviceHandle(),
                channel.getChannelId(), 0, isOpen);
    }

    @Override
    public void onBeforeRelogin() {
        fragment.clearPirProgressing(device,index);
    }

    @Override
    public void onProgressing() {
        fragment.setPirProgressing(device,index);
    }

    @Override
    public void onCommandSetSuccess() {
        fragment.clearPirProgressing(device,index);

        Channel channel = device.getAvailableChannelListSorted().get(index);
        channel.saveBaseChannelRfOpenStateToDB(isOpen);
    }

    @Override
    public void onCommandSetFail() {
        fragment.clearPirProgressing(device,index);
        Utility.showToast(ReLoginFragment.getErrorTip());
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_BASE_SET_RF_ALARM_STATUS;
    }

    @Override
    public Object getCallbackObject() {
        return device.getAvailableChannelListSorted().get(index);
    }

    @Override
    public Payload getPayload() {
        // The payload carries the sorted channel index with the PIR view type, so only that
        // channel's PIR view is targeted.
        Payload p = Payload.obtain();
        p.setChannelSortedIndex(index);
        p.setViewType(Payload.PIR);
        return p;
    }
}

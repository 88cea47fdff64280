/*
 * Sends one of three RF arm-mode commands (home, out, sleep) to a device and keeps a list item and
 * an optional choice dialog in step with the result. onSendCommand picks the remote call from
 * `which`. onCommandSetSuccess stores the new mode both in item.rfStatus and through
 * device.setRFMode. Both success and failure reset the dialog's selection from item.rfStatus, so a
 * failed command shows the last confirmed mode again. The device, item and dialog are held by
 * reference and shared with the code that built this event.
 */
package com.android.bc.deviceList.event;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AlarmDialog;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceconfig.Operation;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

public class RfCallbackEvent implements OperationProcessor.CallbackEvent {
    private Device device;
    private int which;
    private AlarmDialog dialog;
    private DeviceItem item;

    public RfCallbackEvent(Device device,int which,AlarmDialog dialog,DeviceItem item){
        this.device = device;
        this.which = which;
        this.dialog = dialog;
        this.item = item;
    }


    @Override
    public boolean needPermission() {
        // Switching the RF mode requires no permission check.
        return false;
    }

    @Override
    public int onSendCommand() {
        // Stays -1 when `which` matches none of the three RF operations, and no command is sent.
        int ret = -1;
        if (which == Operation.OPERATION_RF_HOME) {
            ret = device.remoteSetHomeArmJni();
        } else if (which == Operation.OPERATION_RF_OUT) {
            ret = device.remoteSetOutArmJni();
        } else if (which == Operation.OPERATION_RF_SLEEP) {
            ret = device.remoteSetSleepArmJni();
        }
        return ret;
    }

    @Override
    public void onBeforeRelogin() {
        // The dialog is optional; a null dialog is skipped here and in both result callbacks.
        if (dialog !=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onProgressing() {

    }

    @Override
    public void onCommandSetSuccess() {
        // set rf status with different position
        if (which == Operation.OPERATION_RF_HOME) {
            item.rfStatus = DeviceItem.RF_STATUS_HOME;
            // setRFMode takes its own numeric codes (home 1, out 0, sleep 2), separate from the
            // item's RF_STATUS constants.
            device.setRFMode(1);
        }if (which == Operation.OPERATION_RF_OUT) {
            item.rfStatus = DeviceItem.RF_STATUS_ARM;
            device.setRFMode(0);
        }if (which == Operation.OPERATION_RF_SLEEP) {
            item.rfStatus = DeviceItem.RF_STATUS_SLEEP;
            device.setRFMode(2);
        }

        if (dialog !=null){
            // item.rfStatus doubles as the dialog's selection index.
            dialog.setSelectedIndex(item.rfStatus);
        }
    }

    @Override
    public void onCommandSetFail() {
        if (dialog !=null){
            // On failure item.rfStatus still holds the last confirmed mode, so the dialog's
            // selection moves back to it before the error toast shows.
            dialog.setSelectedIndex(item.rfStatus);
        }
        Utility.showToast(ReLoginFragment.getErrorTip());
    }

    @Override
    public BC_CMD_E getCommand() {
        return BC_CMD_E.E_BC_CMD_SET_RFSENSOR;
    }

    @Override
    public Object getCallbackObject() {
        return device;
    }

    @Override
    public Payload getPayload() {
        Payload payload = Payload.obtain();
        // The payload from Payload.obtain is tagged with the RF view type and a channel sorted
        // index of -1.
        payload.setChannelSortedIndex(-1);
        payload.setViewType(Payload.RF);
        return payload;
    }
}

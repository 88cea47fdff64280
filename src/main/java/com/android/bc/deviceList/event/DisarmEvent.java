/*
 * Sends a disarm command to the device once a login succeeds, and closes the given dialog if the
 * login fails. The dialog may be null, and the processing and relogin callbacks do nothing.
 */
package com.android.bc.deviceList.event;

import android.app.Dialog;

import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Device;

public class DisarmEvent implements OperationProcessor.Event {

    private Device device;
    private Dialog dialog;
    private DeviceItem item;

    public DisarmEvent(Device device, Dialog dialog,DeviceItem item) {
        this.device = device;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onLoginProcessing() {

    }

    @Override
    public void onLoginSuccess() {
        // Runs only after a successful login, so the device handle is already open when the
        // command is sent.
        device.remoteSetDisarmJni();
    }

    @Override
    public void onLoginFail() {
        if(dialog!=null){

            dialog.dismiss();
        }
    }

    @Override
    public void onRelogin() {

    }
}

/*
 * Shows a progress dialog while a login runs for a device chosen from the device list and
 * dismisses it when the login ends. After a successful login, the device is stored as the global
 * edit device. The dialog is created only in onLoginProcessing, so the other callbacks check it
 * for null before dismissing it.
 */
package com.android.bc.deviceList.event;

import com.android.bc.component.BCFragment;
import com.android.bc.component.ProgressDialog;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class AddCameraEvent implements OperationProcessor.Event {
    private Device device;
    private DeviceListFragment fragment;
    ProgressDialog progressDialog;

    public AddCameraEvent(DeviceListFragment fragment, Device device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onLoginProcessing() {
        // The dialog uses the list fragment's context, so the fragment must still be attached when
        // this runs.
        progressDialog = new ProgressDialog(fragment.getContext());
        progressDialog.show();
    }

    @Override
    public void onLoginSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        GlobalAppManager.getInstance().setEditDevice(device);
        BCFragment parentFragment = (BCFragment) this.fragment.getParentFragment();
    }

    @Override
    public void onLoginFail() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRelogin() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}

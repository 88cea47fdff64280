/*
 * Opens the whole-device preview after a login attempt from the device list. A successful login
 * opens the setup wizard for admins when it is pending, or the player when the fragment is
 * visible. A failed login still opens the player if the device has ability data and the fragment
 * is visible.
 */
package com.android.bc.deviceList.event;

import com.android.bc.MainActivity;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Device;

public class GoPreviewDeviceEvent implements OperationProcessor.Event {

    private Device device;
    private DeviceListFragment fragment;

    public GoPreviewDeviceEvent(Device device, DeviceListFragment fragment) {
        this.device = device;
        this.fragment = fragment;
    }

    @Override public void onLoginProcessing() {

    }

    @Override public void onLoginSuccess() {
        MainActivity activity = (MainActivity) this.fragment.getActivity();
        boolean isSetupWizard =
                device.getIsShowSetupWizard() && device.getHasAdminPermission();
        // The wizard branch comes before the visibility check, so it runs even when the list
        // fragment is not visible.
        if (isSetupWizard) {//goto WizardFragment
            fragment.goSetupWizardFragment(device);
        } else if (this.fragment.getIsVisible()) {
            // Other battery devices are closed before the player opens for this device.
            DeviceListFragment.closeBatteryDevicesExcept(device);
            activity.gotoPlayerActivity(device);
        }
    }

    @Override
    public void onLoginFail() {
        if(device.isHasAbilityData()) {
            MainActivity activity = (MainActivity) this.fragment.getActivity();
            if (this.fragment.getIsVisible()) {
                DeviceListFragment.closeBatteryDevicesExcept(device);
                activity.gotoPlayerActivity(this.device);
            }
        }
    }

    @Override
    public void onRelogin() {

    }
}

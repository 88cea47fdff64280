/*
 * Decides where to go after the user taps one channel of a device, picked by its index in the
 * device's sorted list of available channels. After a successful login it opens the setup wizard,
 * the init-failure page, or the live player. A failed login still opens the init-failure page or
 * the player, but only when the device already has ability data. Every path first checks that the
 * list fragment is visible and closes the other battery devices.
 */
package com.android.bc.deviceList.event;

import android.os.Bundle;

import com.android.bc.MainActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.ConnectInitFailFragment;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

public class GoPreviewChannelEvent implements OperationProcessor.Event {


    private Device device;
    private int index;
    private DeviceListFragment fragment;

    public GoPreviewChannelEvent(Device device, DeviceListFragment fragment,
            int index) {
        this.device = device;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onLoginProcessing() {

    }

    @Override
    public void onLoginSuccess() {
        // The activity is read before the visibility check, so the cast runs even when nothing is
        // opened.
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (fragment.getIsVisible()) {

            // Other battery devices are closed before this device's preview opens.
            DeviceListFragment.closeBatteryDevicesExcept(device);
            Channel channel = device.getAvailableChannelListSorted().get(index);
            // The wizard is shown only to admins; non-admin users fall through to the video-lost
            // or player branches.
            boolean isSetupWizard =
                    device.getIsShowSetupWizard() && device.getHasAdminPermission();
            if (isSetupWizard) {//goto WizardFragment
                fragment.goSetupWizardFragment(device);
            } else {//video lost on a device that supports AP init
                if (channel.getIsVideoLostFromSDK() && device.getIsSupportInitAP()) {
                    BCFragment parent = (BCFragment) fragment.getParentFragment();

                    Bundle bundle = new Bundle();
                    ConnectInitFailFragment f = new ConnectInitFailFragment();
                    // The init-failure page receives the device ID under SCAN_CODE_DEVICE_ID_KEY.
                    bundle.putInt("SCAN_CODE_DEVICE_ID_KEY", device.getDeviceId());

                    f.setArguments(bundle);
                    parent.goToSubFragment(f);
                } else {//goto player
                    activity.gotoPlayerActivity(
                            device.getAvailableChannelListSorted().get(index));
                }
            }
        }
    }

    @Override
    public void onLoginFail() {
        // Without ability data a failed login goes nowhere.
        if(device.isHasAbilityData()) {
            MainActivity activity = (MainActivity) this.fragment.getActivity();
            if (this.fragment.getIsVisible()) {

                DeviceListFragment.closeBatteryDevicesExcept(device);
                Channel channel = this.device.getAvailableChannelListSorted().get(index);
                // On failure the wizard is skipped, and the init-failure page also needs the
                // device to be reported as open; otherwise the player opens.
                if(device.getDeviceState()
                        == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                        && channel.getIsVideoLostFromSDK() && device.getIsSupportInitAP()) {
                    BCFragment parent = (BCFragment) fragment.getParentFragment();

                    ConnectInitFailFragment f = new ConnectInitFailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("SCAN_CODE_DEVICE_ID_KEY", this.device.getDeviceId());

                    f.setArguments(bundle);
                    parent.goToSubFragment(f);
                } else {
                    activity.gotoPlayerActivity(
                            device.getAvailableChannelListSorted().get(index));
                }
            }
        }
    }

    @Override
    public void onRelogin() {

    }
}

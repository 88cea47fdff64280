/*
 * Drives step two of the wizard. The indicator shows step two, one button opens the system Wi-Fi
 * settings so the user can rejoin the network, and Next picks the following step. Both the
 * indicator and Next read GlobalAppManager's current device and its default-credential flag to
 * decide whether the password step exists.
 */
package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

/**
 * After the camera joined the Wi-Fi network: the phone leaves the camera's hotspot and goes back
 * to that network (in the phone's Wi-Fi settings). Next goes to the password step while the camera
 * still has the default password, else to the last step.
 */
public class StepTwoSwitchWifiFragment extends BCFragment {

    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private Button mGoToSettingsButton;
    private Button mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wizard_step_two_switch_wifi_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) view.findViewById(R.id.switch_wifi_indicator_layout);
        mSetUpWizardComponent.showStep(2);
        final Device selDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // With no current device, step three stays shown on the indicator; it is hidden only when
        // a device is known and its credentials are no longer the default.
        if (null != selDevice && !selDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }

        mGoToSettingsButton = (Button) view.findViewById(R.id.switch_wifi_go_to_settings_button);
        mGoToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the app for the settings screen; this fragment stays in place, so the
                // user comes back to it to press Next.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mNextButton = (Button) view.findViewById(R.id.switch_wifi_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is read again at click time instead of reusing selDevice, so a change
                // of current device after the page opened is picked up. A null device goes to the
                // last step, while the indicator keeps step three shown in that case.
                Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                if (null != device && device.isDeviceUsernamePasswordDefault()) {
                    goToSubFragment(new StepThreeResetPasswordFragment());
                } else {
                    goToSubFragment(new StepFourDoneFragment());
                }
            }
        });
    }
}

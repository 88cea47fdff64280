package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The Wi-Fi setup wizard of a camera found on its hotspot, from "the camera joined the
 * network" to the last step, which closes the wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T find(SetupWizardActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    @Test
    public void wizardRunsToTheEnd() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        Device device = new Device();
        device.setDeviceUid("95270000WIZARD01");
        device.setDeviceName("Porch");
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice((Device) device.clone());

        SetupWizardActivity activity = Robolectric.buildActivity(SetupWizardActivity.class).setup().get();
        idle();
        StepTwoChooseWifiFragment chooseWifi = find(activity, StepTwoChooseWifiFragment.class);
        assertNotNull("the wizard did not open", chooseWifi);

        // the Wi-Fi settings were sent: the camera says it joined the network
        chooseWifi.goToSubFragment(new StepTwoWifiConnectFragment());
        idle();
        find(activity, StepTwoWifiConnectFragment.class).getView().findViewById(R.id.connect_success_button).performClick();
        idle();
        // "Yes" of the question (the dialog's own button)
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        idle();

        // the phone goes back to that network; the camera still has its default password
        StepTwoSwitchWifiFragment switchWifi = find(activity, StepTwoSwitchWifiFragment.class);
        assertNotNull(switchWifi);
        switchWifi.getView().findViewById(R.id.switch_wifi_next_button).performClick();
        idle();
        StepThreeResetPasswordFragment password = find(activity, StepThreeResetPasswordFragment.class);
        assertNotNull(password);
        password.getView().findViewById(R.id.skip_button).performClick();
        idle();

        StepFourDoneFragment done = find(activity, StepFourDoneFragment.class);
        assertNotNull(done);
        done.getView().findViewById(R.id.done_button).performClick();
        assertTrue(activity.isFinishing());
    }
}

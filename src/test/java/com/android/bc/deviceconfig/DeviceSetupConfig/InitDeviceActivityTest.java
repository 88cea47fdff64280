package com.android.bc.deviceconfig.DeviceSetupConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * D19: the first-time setup wizard opens the device and asks it for its settings; when the
 * device doesn't answer, the page offers to retry or leave.
 */
@RunWith(RobolectricTestRunner.class)
public class InitDeviceActivityTest {

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
    }

    @Test
    public void unansweredDeviceOffersRetry() throws Exception {
        Device device = new Device();
        device.setDeviceUid("95270000INITDEV1");
        device.setDeviceName("Shed");
        device.setLoginType(1);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.setHasAbilityData(true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitDeviceActivity.class)
                .putExtra("DEVICE_OBJ", device);
        InitDeviceActivity activity = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.title_tv);
        assertNotNull("the wizard did not start", title);
        assertEquals(activity.getString(R.string.common_view_init_tip), title.getText().toString());

        View retry = activity.findViewById(R.id.retry_btn);
        for (int i = 0; i < 60 && retry.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.common_failed_to_get_info),
                ((TextView) activity.findViewById(R.id.state_tv)).getText().toString());
    }

    /**
     * The password step (step 1 of 1) sets the new password; the device can't confirm it, so a
     * login with it decides, and the wizard goes on to the finish page.
     */
    @Test
    public void passwordStepSavesPasswordAndGoesOn() throws Exception {
        Device device = new Device();
        device.setDeviceUid("95270000INITPW01");
        device.setLoginType(1);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitDeviceActivity.class)
                .putExtra("DEVICE_OBJ", device);
        InitDeviceActivity activity = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the pages InitFragment builds for a camera without Wi-Fi, disk or hotspot
        InitPasswordFragment passwordPage = new InitPasswordFragment();
        InitFinishFragment finishPage = new InitFinishFragment();
        ArrayList<InitStepRootFragment> pages = new ArrayList<>();
        pages.add(passwordPage);
        pages.add(finishPage);
        passwordPage.mPageNameList = pages;
        Bundle args = new Bundle();
        args.putParcelable("DEVICE_OBJ", device);
        passwordPage.setArguments(args);
        ((InitFragment) activity.getSupportFragmentManager().getFragments().get(0)).goToSubFragment(passwordPage);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Step 1/1", ((TextView) passwordPage.getView().findViewById(R.id.step_tv)).getText().toString());

        ((CommonEditPasswordItem) passwordPage.getView().findViewById(R.id.edit_pw_item)).getEditText().setText("Secret123");
        ((CommonEditPasswordItem) passwordPage.getView().findViewById(R.id.confirm_pw_item)).getEditText().setText("Secret123");
        passwordPage.getView().findViewById(R.id.next_btn).findViewById(R.id.bottom_button).performClick();
        for (int i = 0; i < 100 && !finishPage.isAdded(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        assertTrue("the wizard did not go on", finishPage.isAdded());
        assertEquals("Secret123", DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getDevicePassword());
    }
}

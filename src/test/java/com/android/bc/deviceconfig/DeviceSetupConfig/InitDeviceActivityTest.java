package com.android.bc.deviceconfig.DeviceSetupConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The first-time setup wizard opens the device and asks it for its settings; when the
 * device doesn't answer, the page offers to retry or leave.
 */
@RunWith(RobolectricTestRunner.class)
public class InitDeviceActivityTest {

    private ActivityController<InitDeviceActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        removeDevices();
    }

    /** The wizard is closed (its step count starts again) and the devices go with their threads. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        removeDevices();
    }

    // devices live on in the process-wide device manager: remove them (and their threads)
    private static void removeDevices() {
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
    }

    private InitDeviceActivity start(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitDeviceActivity.class)
                .putExtra("DEVICE_OBJ", device);
        mController = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    /**
     * Until the condition holds: lets the device's thread run, and the main looper's clock go on
     * by 200 ms a turn, on which the SDK's unanswered commands time out.
     */
    private static void await(BooleanSupplier condition) {
        RemoteTestSupport.waitFor(Duration.ofMillis(200), condition::getAsBoolean);
    }

    @Test
    public void unansweredDeviceOffersRetry() throws Exception {
        Device device = new Device();
        device.setDeviceUid("95270000INITDEV1");
        device.setDeviceName("Shed");
        device.setLoginType(1);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);

        InitDeviceActivity activity = start(device);
        TextView title = activity.findViewById(R.id.title_tv);
        assertNotNull("the wizard did not start", title);
        assertEquals(activity.getString(R.string.common_view_init_tip), title.getText().toString());

        View retry = activity.findViewById(R.id.retry_btn);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.common_failed_to_get_info),
                ((TextView) activity.findViewById(R.id.state_tv)).getText().toString());
    }

    /**
     * The password step (the first of the pages the wizard builds for a plain camera) sets the new
     * password, and the wizard goes on to the name and time page.
     */
    @Test
    public void passwordStepSavesPasswordAndGoesOn() throws Exception {
        Device device = addDevice("95270000INITPW01");
        InitDeviceActivity activity = start(device);
        await(() -> page(activity, InitPasswordFragment.class) != null);
        InitPasswordFragment passwordPage = page(activity, InitPasswordFragment.class);
        assertEquals("Step 1/2", ((TextView) passwordPage.getView().findViewById(R.id.step_tv)).getText().toString());

        submitPassword(passwordPage, () -> page(activity, InitDeviceNameAndTimeFragment.class) != null);
        assertTrue("the wizard did not go on", page(activity, InitDeviceNameAndTimeFragment.class) != null);
        assertEquals("Secret123", DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getDevicePassword());
    }

    /** An NVR's name page starts with the name "NVR", and Next takes it as it is. */
    @Test
    public void nvrNamePageTakesItsDefaultName() throws Exception {
        System.setProperty("bc.sdk.device.type.95270000INITNV1", "NVR");
        try {
            Device device = addDevice("95270000INITNV1");
            InitDeviceActivity activity = start(device);
            await(() -> page(activity, InitPasswordFragment.class) != null);
            submitPassword(page(activity, InitPasswordFragment.class), () -> page(activity, InitDeviceNameAndTimeFragment.class) != null);
            View namePage = page(activity, InitDeviceNameAndTimeFragment.class).getView();
            assertEquals("NVR", ((TextView) namePage.findViewById(R.id.edt_remote_common)).getText().toString());
            assertTrue("Next is off", namePage.findViewById(R.id.confirm_next_btn).isEnabled());
        } finally {
            System.clearProperty("bc.sdk.device.type.95270000INITNV1");
        }
    }

    /**
     * A Wi-Fi camera with no network set: the Wi-Fi step's password page saves the network and
     * closes, so the finish page is the only page left on screen.
     */
    @Test
    public void wifiPasswordPageClosesWhenWizardGoesOn() throws Exception {
        System.setProperty("bc.sdk.device.abilities.95270000INITWF1", "wiFiCfg");
        try {
            Device device = addDevice("95270000INITWF1");
            InitDeviceActivity activity = start(device);
            await(() -> page(activity, InitPasswordFragment.class) != null);
            submitPassword(page(activity, InitPasswordFragment.class), () -> page(activity, InitDeviceNameAndTimeFragment.class) != null);
            // the device's thread has closed the device for its new password (a user types a name meanwhile)
            boolean[] closed = {false};
            device.post(() -> closed[0] = true);
            await(() -> closed[0]);
            View namePage = page(activity, InitDeviceNameAndTimeFragment.class).getView();
            ((TextView) namePage.findViewById(R.id.edt_remote_common)).setText("Shed");
            namePage.findViewById(R.id.confirm_next_btn).findViewById(R.id.bottom_button).performClick();
            await(() -> page(activity, WifiInitFragment.class) != null
                    && ((RecyclerView) page(activity, WifiInitFragment.class).getView().findViewById(R.id.wifi_list)).getChildCount() > 0);
            View home = ((RecyclerView) page(activity, WifiInitFragment.class).getView().findViewById(R.id.wifi_list)).getChildAt(0);
            assertNotNull("the encrypted network shows no lock", ((ImageView) home.findViewById(R.id.lock_img)).getDrawable());
            home.performClick();
            await(() -> page(activity, EditWifiPasswordFragment.class) != null);
            View pwPage = page(activity, EditWifiPasswordFragment.class).getView();
            ((TextView) pwPage.findViewById(R.id.edt_common)).setText("homepass123");
            pwPage.findViewById(R.id.confirm_text_button).performClick();
            await(() -> page(activity, InitFinishFragment.class) != null);
            await(() -> page(activity, EditWifiPasswordFragment.class) == null);
        } finally {
            System.clearProperty("bc.sdk.device.abilities.95270000INITWF1");
        }
    }

    private static <T> T page(InitDeviceActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * An NVR still on its default hotspot ends the wizard on the hotspot finish page (after the
     * password step): it previews the cameras, offers to save the QR code, and Finish closes the
     * wizard.
     */
    @Test
    public void hotspotNvrEndsOnApFinishPage() throws Exception {
        Device device = addDevice("95270000INITAP01");
        InitDeviceActivity activity = start(device);
        // first and last of the pages InitFragment builds for an NVR on its default hotspot
        InitFinishWithApFragment finishPage = new InitFinishWithApFragment();
        submitPassword(passwordPageBefore(activity, device, finishPage), finishPage::isAdded);
        assertTrue("the wizard did not reach the hotspot finish page", finishPage.isAdded());

        View page = finishPage.getView();
        assertNotNull(page.findViewById(R.id.opengl_player_root));
        assertEquals(View.VISIBLE, page.findViewById(R.id.save_qr_code_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ignore_tv).getVisibility());
        TextView finish = page.findViewById(R.id.next_btn).findViewById(R.id.bottom_button);
        assertEquals(activity.getString(R.string.common_view_finish), finish.getText().toString());
        // Finish without the QR code closes the wizard.
        page.findViewById(R.id.save_qr_code_select_imageView).performClick();
        finish.performClick();
        assertTrue(activity.isFinishing());
    }

    private static Device addDevice(String uid) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setLoginType(1);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        return device;
    }

    /** Shows the password page of the wizard, followed by lastPage only. */
    private static InitPasswordFragment passwordPageBefore(InitDeviceActivity activity, Device device,
                                                           InitStepRootFragment lastPage) {
        InitPasswordFragment passwordPage = new InitPasswordFragment();
        ArrayList<InitStepRootFragment> pages = new ArrayList<>();
        pages.add(passwordPage);
        pages.add(lastPage);
        passwordPage.mPageNameList = pages;
        Bundle args = new Bundle();
        args.putParcelable("DEVICE_OBJ", device);
        passwordPage.setArguments(args);
        ((InitFragment) activity.getSupportFragmentManager().getFragments().get(0)).goToSubFragment(passwordPage);
        shadowOf(Looper.getMainLooper()).idle();
        return passwordPage;
    }

    /** Enters and confirms a new password, presses next and waits for the next page. */
    private void submitPassword(InitPasswordFragment passwordPage, BooleanSupplier next) throws Exception {
        ((CommonEditPasswordItem) passwordPage.getView().findViewById(R.id.edit_pw_item)).getEditText().setText("Secret123");
        ((CommonEditPasswordItem) passwordPage.getView().findViewById(R.id.confirm_pw_item)).getEditText().setText("Secret123");
        passwordPage.getView().findViewById(R.id.next_btn).findViewById(R.id.bottom_button).performClick();
        await(next);
    }
}

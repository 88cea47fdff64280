package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Logging in to a device with its user name and password. The device has its own password
 * (the SDK stand-in's system property bc.sdk.device.password.UID) and refuses any other.
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginFragmentTest {

    private static int sCount;
    private Device mDevice;
    private ReLoginFragment mFragment;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        // a saved device, known to the SDK as at start-up
        mDevice = new Device();
        mDevice.setDeviceUid("95270000RELOGIN" + (++sCount));
        mDevice.setDeviceName("Garage");
        mDevice.setLoginType(1);
        DeviceManager.getInstance().addDeviceToSdk(mDevice);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mDevice);
        GlobalAppManager.getInstance().setEditDevice(mDevice);
        System.setProperty("bc.sdk.device.password." + mDevice.getDeviceUid(), "Secret123");

        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        MainFragment main = find(activity.getSupportFragmentManager(), MainFragment.class);
        mFragment = new ReLoginFragment();
        main.goToSubFragment(mFragment);
        idle();
    }

    @After
    public void tearDown() {
        // its window goes, so that no later draw of it runs into the next test
        mController.pause().stop().destroy();
        System.clearProperty("bc.sdk.device.password." + mDevice.getDeviceUid());
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mDevice.getDeviceId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int inputViewId, String text) {
        EditText field = mFragment.getView().findViewById(inputViewId).findViewById(R.id.edt_common);
        field.setText(text);
    }

    /** Runs the main looper until the condition holds (the login answers from the device's thread). */
    private static void await(BooleanSupplier condition) {
        RemoteTestSupport.waitFor(condition::getAsBoolean);
        idle();
    }

    private void logIn(String password) {
        type(R.id.edit_password_view, password);
        mFragment.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
    }

    /**
     * A wrong password is refused: the page says so and stays. The device's password then opens
     * the device, is saved with it and the page closes.
     */
    @Test
    public void wrongPasswordIsRefusedAndRightOneLogsIn() throws Exception {
        LoginInputView password = mFragment.getView().findViewById(R.id.edit_password_view);
        logIn("Wrong999");
        await(password::isShowingError);
        assertEquals(ReLoginFragment.getPasswordUsernameWrongTip(),
                ((TextView) password.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR, mDevice.getDeviceState());
        assertTrue(mFragment.isAdded());

        logIn("Secret123");
        await(() -> !mFragment.isAdded());
        assertFalse("the page did not close", mFragment.isAdded());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, mDevice.getDeviceState());
        assertEquals("Secret123", DBManager.getInstance().getDeviceInfoById(mDevice.getDeviceId()).getDevicePassword());
    }

    /**
     * A login answered while the user reads the reset guide ("forgot password") doesn't hold the
     * page: back on it, the device's password logs in.
     */
    @Test
    public void loginAnsweredWhileAwayLeavesThePageUsable() throws Exception {
        // a camera with an in-app reset guide (its model known from an earlier login)
        mDevice.getDBDeviceInfo().setModel("RLC-410");
        mDevice.setChannelCount(1);
        // a camera slow to answer: it answers once the guide is open
        CountDownLatch slow = new CountDownLatch(1);
        mDevice.post(() -> {
            try {
                slow.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        logIn("Wrong999");
        mFragment.getView().findViewById(R.id.tv_forgot_password).performClick();
        idle();
        ForgetDevicePasswordFragment guide = find(mController.get().getSupportFragmentManager(), ForgetDevicePasswordFragment.class);
        slow.countDown();
        boolean[] answered = {false};
        mDevice.post(() -> answered[0] = true);
        await(() -> answered[0]);
        ((BCNavigationBar) guide.getView().findViewById(R.id.nav)).getLeftButton().performClick();
        idle();

        logIn("Secret123");
        await(() -> !mFragment.isAdded());
        assertFalse("the login was not tried", mFragment.isAdded());
    }

    /** An empty user name is refused before anything is saved. */
    @Test
    public void emptyUserNameIsRefused() {
        type(R.id.edit_name_view, " ");
        type(R.id.edit_password_view, "Secret123");
        mFragment.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        idle();
        assertNotEquals("Secret123", DBManager.getInstance().getDeviceInfoById(mDevice.getDeviceId()).getDevicePassword());
    }

    /** "forgot password" of a device without an in-app reset guide opens the restore page. */
    @Test
    public void forgotPasswordOpensRestorePage() {
        mFragment.getView().findViewById(R.id.tv_forgot_password).performClick();
        idle();
        Intent next = shadowOf(mFragment.getActivity()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
    }
}

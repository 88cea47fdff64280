/*
 * Adds devices by hand from the scanner's "enter manually" page. setUp clears old devices and
 * grants the camera permission. It then taps the help bar's right button to open CaptureFragment,
 * and taps manual input to reach DeviceAddFragment. Each test types a UID and taps Save. It waits
 * for the device to appear, then drains that device's thread with finishLogin before checking the
 * database, the retry dialog or the toast. tearDown destroys the activity before removing the
 * devices.
 */
package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adding a device by hand, by its UID, from the scanner's "enter manually".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddFragmentTest {

    /**
     * This is the add page found in setUp. enterUidAndSave reads its view.
     */
    private DeviceAddFragment mFragment;
    /**
     * The controller is kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        // The camera permission is granted before the activity starts, ahead of the scanner page
        // that setUp opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostSupport.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        BCNavigationBar nav = activity.findViewById(R.id.navigation_help);
        nav.getRightButton().performClick();
        // The scanner page opens asynchronously, so the test polls for it instead of looking it up
        // right after the click.
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), CaptureFragment.class) != null);
        CaptureFragment capture = find(activity.getSupportFragmentManager(), CaptureFragment.class);
        capture.getView().findViewById(R.id.manual_input_layout).performClick();
        // The manual-input tap replaces the scanner with DeviceAddFragment once the transaction
        // runs. waitFor polls until it is there.
        RemoteTestSupport.waitFor(() -> find(activity.getSupportFragmentManager(), DeviceAddFragment.class) != null);
        mFragment = find(activity.getSupportFragmentManager(), DeviceAddFragment.class);
    }

    /** The devices added go, with their threads, and the page's window (no later draw of it). */
    @After
    public void tearDown() {
        // The activity is destroyed first, so its window is not drawn again while its devices are
        // being removed.
        mController.pause().stop().destroy();
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
    }

    /**
     * Lets the login that adding started finish on the device's thread (bounded), then its answer
     * on the main looper, so that nothing of it runs on into a later test.
     */
    private static void finishLogin(Device device) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the work already posted to the device's thread. When it
        // runs, the login posted before it has run too.
        device.post(done::countDown);
        // The wait is bounded at 30 seconds, so a stuck login fails the test instead of hanging
        // the suite.
        assertTrue("the login did not finish", done.await(30, TimeUnit.SECONDS));
        // The login's answer is posted back to the main looper, and idling runs it here.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The UID goes straight into the field, and Save is the bottom button nested inside btn_next.
     */
    private void enterUidAndSave(String uid) {
        EditText uidField = mFragment.getView().findViewById(R.id.edt_1);
        uidField.setText(uid);
        mFragment.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
    }

    /** A UID typed in is added, saved in the database and shown in the device list. */
    @Test
    public void deviceAddedByUidIsSavedAndListed() throws Exception {
        String uid = "95270000MANUAL01";
        enterUidAndSave(uid);
        // The waitFor variant that takes a Duration gives 200 ms per polling turn.
        RemoteTestSupport.waitFor(java.time.Duration.ofMillis(200), () -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null);
        Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        // The login is drained first, so the database row and list entry checked below are final.
        finishLogin(device);
        assertEquals(uid, DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getDeviceUid());
        assertTrue(GlobalAppManager.getInstance().getDeviceList().contains(device));
    }

    /** A new UID that fails to open, and again on Retry, is removed when the dialog is cancelled. */
    @Test
    public void failedDeviceIsRemovedWhenRetryDialogIsCancelled() throws Exception {
        String uid = "95270000RETRY001";
        // The offline property keyed by this UID makes the device fail to open, which brings up
        // the login-failed dialog.
        System.setProperty("bc.sdk.device.offline." + uid, "1");
        try {
            enterUidAndSave(uid);
            RemoteTestSupport.waitFor(java.time.Duration.ofMillis(200), () -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null);
            Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
            finishLogin(device);
            // null is passed because no dialog has been seen yet, so any showing dialog with a
            // sure button counts.
            Dialog failed = waitForLoginFailedDialog(null);
            // The sure button is Retry, which starts a second login on the device's thread.
            // finishLogin then drains it.
            failed.findViewById(R.id.sure_button).performClick();
            finishLogin(device);
            // The first dialog is passed in so the wait returns only a newer one. Cancelling that
            // one should remove the device.
            waitForLoginFailedDialog(failed).cancel();
            idle();
            assertNull(GlobalAppManager.getInstance().getDeviceByUID(uid));
        } finally {
            // The property is cleared in finally, so the offline flag cannot reach a later test
            // even when an assertion fails.
            System.clearProperty("bc.sdk.device.offline." + uid);
        }
    }

    private static Dialog waitForLoginFailedDialog(Dialog before) {
        // Dialogs are compared by identity. The dialog must also be showing and contain the sure
        // button, so some other dialog does not match.
        RemoteTestSupport.waitFor(java.time.Duration.ofMillis(200), () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.sure_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** An empty UID is refused with a tip and adds nothing. */
    @Test
    public void emptyUidIsRefused() {
        // The device count before Save is recorded, and the count after must equal it.
        int count = GlobalAppManager.getInstance().getDeviceList().size();
        enterUidAndSave("");
        idle();
        // The toast uses a custom view, so its text is read from toast_message_tv rather than from
        // the toast itself.
        android.widget.TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message_tv);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_device_page_uid_not_empty),
                tip.getText().toString());
        assertEquals(count, GlobalAppManager.getInstance().getDeviceList().size());
    }
}

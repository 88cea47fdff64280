package com.android.bc.remoteConfig;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Test set-up shared by the settings tests: a device opened (logged in) through the camera SDK
 * stand-in and chosen for editing, and RemoteActivity, the settings host, with a page on top.
 */
public final class RemoteTestSupport {

    private RemoteTestSupport() {
    }

    /**
     * A device opened (logged in) through the SDK stand-in, once the camera has reported what it
     * is (channels, type, abilities: what the test gave it with {@link #give}, else a one-channel
     * IPC) and the app has read it.
     */
    public static Device openDevice(String uid) {
        // the device list is a process-wide singleton: drop what an earlier test left in it
        for (Device old : DeviceManager.getInstance().getDeviceList()) {
            DeviceManager.getInstance().removeDevice(old.getDeviceId());
        }
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Garden");
        device.setUserName("admin");
        device.setPassword("");
        // handed to the SDK first: it opens only devices it holds
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        waitFor(() -> device.getDeviceAbilityInfo().getIsEverHaveAbility());
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        return device;
    }

    public static Device openCamera() {
        return openDevice(CAMERA);
    }

    public static final String CAMERA = "95270000ABCDEFGH";

    /** Gives the camera uid what it is (bc.sdk.device.what.uid), until {@link #forget}. */
    public static void give(String uid, String what, String value) {
        System.setProperty("bc.sdk.device." + what + "." + uid, value);
    }

    /** Clears what the tests gave the camera uid. */
    public static void forget(String uid) {
        for (String what : new String[]{"type", "channels", "abilities", "name", "model", "push", "rfversion", "songinfo", "apmode", "encode", "timelapse", "timelapsefiles"}) {
            System.clearProperty("bc.sdk.device." + what + "." + uid);
        }
    }

    /**
     * Lets the main looper and the other threads (a device's, the network's) run until condition
     * holds, the main looper's clock moving on a frame a turn (the host's frames come with it), and
     * fails if it does not within 30 s (a busy machine is slow).
     */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) {
        return waitFor(ShadowChoreographer.getFrameDelay(), condition);
    }

    /** The same, the main looper's clock moving on by step a turn (delayed work). */
    public static boolean waitFor(Duration step, java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // a condition that can't be read yet (e.g. a list still empty) is not reached yet
            Exception notYet = null;
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in 30 s", notYet);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first fragment of type cls shown by fm or by a fragment under it. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the confirm button of the last BCDialogBuilder dialog (its own layout). */
    public static void confirmLatestDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_button).performClick();
        idle();
    }

    /** The text of the last message shown with BCToast (its own view). */
    public static String latestToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((android.widget.TextView) toast.getView().findViewById(R.id.toast_message_tv)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** RemoteActivity for the edited device, showing the settings home. */
    public static RemoteActivity startRemoteActivity() {
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        idle();
        return activity;
    }

    public static RemoteNewSettingFragment home(RemoteActivity activity) {
        return (RemoteNewSettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RemoteNewSettingFragment.class.getName());
    }

    /** Opens page as the settings home does for a sub page, and returns it once it shows. */
    public static <T extends BCFragment> T open(RemoteActivity activity, T page) {
        home(activity).goToSubFragment(page);
        idle();
        return page;
    }

    /** Lays a settings list out on a phone-sized screen and returns its row that shows text, else null. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, String text) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static Fragment top(RemoteActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fr_holder);
    }
}

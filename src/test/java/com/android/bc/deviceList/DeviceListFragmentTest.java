package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The device list shows the saved devices, each with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
    }

    /** The list goes, and with it its listeners and receivers. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private static RecyclerView showList(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.rcy_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static TextView findTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.recycle_item_title);
            if (tv != null && title.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    /** A saved camera is listed by its name, with a state line under it. */
    @Test
    public void savedDeviceIsListedWithState() {
        Device device = new Device();
        device.setDeviceUid("95270000LISTED01");
        device.setDeviceName("Front Door");
        device.setLoginType(1);
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        RecyclerView list = showList(activity);

        TextView title = findTitle(list, "Front Door");
        assertTrue("the device is not listed", title != null);
        View row = (View) title.getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // not known to the SDK, so not online: its state is spelled out under the name
        TextView state = row.findViewById(R.id.recycle_item_subtitle);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertFalse(state.getText().toString().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.when_no_device).getVisibility());
    }

    /** A camera known to the SDK and to the list, as after start-up, with its own password. */
    private static Device savedCamera(String uid) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Back Yard");
        device.setPassword("Secret123");
        device.setLoginType(1);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        return device;
    }

    /** A saved camera the app has logged in to: it reported its channels and abilities. */
    private static Device openedCamera(String uid) {
        Device device = savedCamera(uid);
        device.openDevice();
        RemoteTestSupport.waitFor(device::isHasAbilityData);
        return device;
    }

    private static Intent clickInRowAndWait(MainActivity activity, int viewId) throws InterruptedException {
        RecyclerView list = showList(activity);
        View row = (View) findTitle(list, "Back Yard").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(viewId).performClick();
        Intent[] next = new Intent[1];
        RemoteTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A tap on a camera's picture logs in to it and opens its live view. */
    @Test
    public void tapOnCameraOpensLiveView() throws Exception {
        savedCamera("95270000LIVEVIEW1");
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        Intent next = clickInRowAndWait(activity, R.id.recycle_item_snapshot);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    private static ReLoginFragment loginPage(android.support.v4.app.FragmentManager fm) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            ReLoginFragment page = f instanceof ReLoginFragment ? (ReLoginFragment) f : loginPage(f.getChildFragmentManager());
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * From the list (the wrong-password branch of a tap on a camera): a camera that refuses its saved password asks
     * for it; with its own password the live view opens.
     */
    @Test
    public void refusedPasswordAsksForItThenOpensLiveView() throws Exception {
        savedCamera("95270000REFUSED1");
        System.setProperty("bc.sdk.device.password.95270000REFUSED1", "Other123");
        try {
            mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
            MainActivity activity = mController.get();
            RecyclerView list = showList(activity);
            View row = (View) findTitle(list, "Back Yard").getParent();
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.recycle_item_snapshot).performClick();
            RemoteTestSupport.waitFor(() -> loginPage(activity.getSupportFragmentManager()) != null);
            ReLoginFragment page = loginPage(activity.getSupportFragmentManager());
            assertTrue("the login page did not open", page != null);
            // asked again: the refused password is not offered
            TextView password = page.getView().findViewById(R.id.edit_password_view).findViewById(R.id.edt_common);
            assertEquals("", password.getText().toString());
            password.setText("Other123");
            page.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
            Intent[] started = new Intent[1];
            RemoteTestSupport.waitFor(Duration.ofMillis(100), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            Intent next = started[0];
            assertTrue("the live view did not open", next != null);
            assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            System.clearProperty("bc.sdk.device.password.95270000REFUSED1");
            DeviceListFragment.clearUndoneOperation();
        }
    }

    /** The settings button of a camera opens its settings. */
    @Test
    public void settingsButtonOpensDeviceSettings() throws Exception {
        Device device = savedCamera("95270000SETTING1");
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        Intent next = clickInRowAndWait(activity, R.id.recycle_item_config);
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(device.getDeviceId(), GlobalAppManager.getInstance().getEditDevice().getDeviceId());
    }

    /** The list's play button opens the multi-camera player (with no camera to pick, after the notice). */
    @Test
    public void playButtonOpensPlayer() {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        showList(activity);
        activity.findViewById(R.id.floating_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The pen next to a camera's name opens the rename page (for an administrator). */
    @Test
    public void penOpensRenamePage() throws Exception {
        Device device = openedCamera("95270000RENAME01");
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        RecyclerView list = showList(activity);
        View row = (View) findTitle(list, "Back Yard").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.im_edit_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean opened = false;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            opened |= f instanceof DeviceNameChangeFragment;
        }
        assertTrue("the rename page did not open", opened);
        assertEquals(device.getDeviceId(), GlobalAppManager.getInstance().getEditDevice().getDeviceId());
    }

    /**
     * The warranty reminder is the official client's (AppClient.getIsReolinkClient): this
     * client's list shows none, even when the remote switches ask to remind and a camera of the
     * last 25 months has been in the list for over three days.
     */
    @Test
    public void noWarrantyReminderInThisClient() {
        Device device = openedCamera("95270000WARRANT1");
        device.setActivatedAt(System.currentTimeMillis() - 24L * 3600 * 1000);
        GlobalApplication app = GlobalApplication.getInstance();
        long firstAdded = Utility.getShareFileData(app, "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
        Utility.setShareFileData(app, "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
        try {
            // the remote switches (Event.json) as checkCaptureAndRegister receives them
            app.onConfirm("{\"ReolinkCapture\":{\"isGivePrize\":false},\"ProductRegistration\":{\"isRemindOldUser\":true,"
                    + "\"UiVersion\":1,\"isPurchasePlatformOptional\":false},\"OtherInfo\":{\"isSendDevices\":false}}");
            mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
            MainActivity activity = mController.get();
            showList(activity);
            assertFalse(app.isNeedShowRegister());
            assertNull("a warranty reminder is shown", activity.findViewById(R.id.tv_register));
        } finally {
            Utility.setShareFileData(app, "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", firstAdded);
        }
    }

    /** With no device the list tells how to add one. */
    @Test
    public void emptyListShowsHint() {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        showList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.when_no_device).getVisibility());
    }
}

package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.global.GlobalAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * D1: the device list shows the saved devices, each with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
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

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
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

    private static Intent clickInRowAndWait(MainActivity activity, int viewId) throws InterruptedException {
        RecyclerView list = showList(activity);
        View row = (View) findTitle(list, "Back Yard").getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(viewId).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(30);
        }
        return next;
    }

    /** D2: a tap on a camera's picture logs in to it and opens its live view. */
    @Test
    public void tapOnCameraOpensLiveView() throws Exception {
        savedCamera("95270000LIVEVIEW1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Intent next = clickInRowAndWait(activity, R.id.recycle_item_snapshot);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** D4: the settings button of a camera opens its settings. */
    @Test
    public void settingsButtonOpensDeviceSettings() throws Exception {
        Device device = savedCamera("95270000SETTING1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Intent next = clickInRowAndWait(activity, R.id.recycle_item_config);
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(device.getDeviceId(), GlobalAppManager.getInstance().getEditDevice().getDeviceId());
    }

    /** D3: the list's play button opens the multi-camera player (with no camera to pick, after the notice). */
    @Test
    public void playButtonOpensPlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        showList(activity);
        activity.findViewById(R.id.floating_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** D7: the pen next to a camera's name opens the rename page (for an administrator). */
    @Test
    public void penOpensRenamePage() throws Exception {
        Device device = savedCamera("95270000RENAME01");
        device.setChannelCount(1);
        device.getDBDeviceInfo().setIsHasAdminPermission(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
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

    /** With no device the list tells how to add one. */
    @Test
    public void emptyListShowsHint() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        showList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.when_no_device).getVisibility());
    }
}

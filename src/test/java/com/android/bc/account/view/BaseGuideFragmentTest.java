/*
 * Drives MainActivity's hub tab under Robolectric. tapHubTab builds the activity, idles the main
 * looper, and taps the tab inside CloudTestSupport.sends with the given commands. hubPage then
 * finds the BaseGuideFragment nested one level down in the activity's fragments. The card test
 * registers a hub Device and describes it through system properties keyed by HUB, a field name and
 * the hub's UID. tearDown closes the activity, clears the global edit device, removes devices and
 * clears those same four keys, so no hub carries into another test.
 */
package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.view.RemoteBaseSettingGuideFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Home Hub tab: MainActivity's third tab with a hub in the app (through the SDK stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseGuideFragmentTest {

    /**
     * Prefix of the system property keys that describe a device; each key is this prefix, a field
     * name, a dot and the UID.
     */
    private static final String HUB = "bc.sdk.device.";
    /**
     * Kept so tearDown can close whatever activity a test opened; it stays null if a test never
     * reaches tapHubTab.
     */
    private ActivityController<MainActivity> mController;
    private Device mHub;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // Empties the device list first, so the tab sees only devices a test adds itself.
        CloudTestSupport.removeDevices();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Clears global app state that lives longer than the activity.
        GlobalAppManager.getInstance().setEditDevice(null);
        CloudTestSupport.removeDevices();
        // These are the four keys the card test sets. Clearing each one keeps a later test from
        // finding the hub's description.
        for (String what : new String[]{"type", "channels", "disk", "bound"}) {
            System.clearProperty(HUB + what + ".95270000HOMEHUB1");
        }
    }

    /** The Home Hub tab tapped on the home screen. */
    private MainActivity tapHubTab(BC_CMD_E... cmds) {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        // Runs the work queued on the main looper so the tab bar is ready before the click.
        shadowOf(Looper.getMainLooper()).idle();
        CloudTestSupport.sends(() -> activity.findViewById(R.id.tv_base).performClick(), cmds);
        // Lets the fragment change started by the tab finish before the caller looks for the page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static BaseGuideFragment hubPage(MainActivity activity) {
        // The hub page is a child of one of the activity's fragments, not a top-level fragment, so
        // each child manager is searched. The method returns null when no such page exists.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof BaseGuideFragment) {
                    return (BaseGuideFragment) child;
                }
            }
        }
        return null;
    }

    /** On a fresh install (no hub, no device) the tab opens its page. */
    @Test
    public void hubTabOpensWithoutHub() {
        // No device is added here, so this covers the tab with an empty device list.
        assertTrue(hubPage(tapHubTab()).isVisible());
    }

    /** The hub's card (name, cameras, disk) and its bound camera's row; the card's settings button opens its settings. */
    @Test
    public void hubTabShowsHubWithItsBoundCamera() {
        mHub = new Device();
        mHub.setDeviceUid("95270000HOMEHUB1");
        mHub.setDeviceName("Hall hub");
        mHub.setUserName("admin");
        mHub.setPassword("hub-pass");
        mHub.setDeviceType("BASE");
        // a 4-channel hub with one 100 GB disk and the camera "Gate" bound to its first channel
        System.setProperty(HUB + "type.95270000HOMEHUB1", "BASE");
        System.setProperty(HUB + "channels.95270000HOMEHUB1", "4");
        System.setProperty(HUB + "disk.95270000HOMEHUB1", "100");
        System.setProperty(HUB + "bound.95270000HOMEHUB1", "Gate,95270000CAMGATE1,1,0,1");
        // The hub is registered with the SDK, then with the app's list and database, and opened,
        // all before the tab is tapped.
        DeviceManager.getInstance().addDeviceToSdk(mHub);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mHub);
        mHub.openDevice();
        MainActivity activity = tapHubTab();

        View page = hubPage(activity).getView();
        RecyclerView cameras = page.findViewById(R.id.base_carmera_list);
        // Each poll measures and lays out the page at 720 by 1280. A RecyclerView creates no child
        // rows until it is laid out, so without this the count would stay at 0.
        await(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 720, 1280);
            return cameras.getChildCount() == 1;
        });
        // One bound camera out of the four channels.
        assertEquals("1/4", ((TextView) page.findViewById(R.id.base_card_camera_number)).getText().toString());
        assertEquals("Hall hub", ((TextView) page.findViewById(R.id.base_name)).getText().toString());
        // No used space, shown against the 100 given as the disk size.
        assertEquals("0.0KB/100.0GB", ((TextView) page.findViewById(R.id.storage_Textview)).getText().toString());
        assertEquals("Gate", ((TextView) cameras.getChildAt(0).findViewById(R.id.base_carmera_list_item_tile)).getText().toString());

        page.findViewById(R.id.base_card_setting_button).performClick();
        // Lets the navigation from the settings button finish before the top fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentTopFragment() instanceof RemoteBaseSettingGuideFragment);
    }
}

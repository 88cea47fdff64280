package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings home of a logged-in camera, and removing the camera from it. An
 * NVR's settings home shows the chosen channel's items.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNewSettingFragmentTest {

    /** RemoteActivity opens the settings home with the camera's name on its top card. */
    @Test
    public void settingsHomeOpensForTheLoggedInCamera() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();

        RemoteNewSettingFragment home = RemoteTestSupport.home(activity);
        assertNotNull(home);
        TextView name = home.getView().findViewById(R.id.device_name_tv);
        assertEquals("Garden", name.getText().toString());
        assertEquals(String.format(activity.getString(R.string.remote_config_page_delete_notipc_button),
                        "Camera"),
                ((TextView) home.getView().findViewById(R.id.remote_config_ipc_delete_device_button_tv)).getText().toString());
    }

    /** Delete, confirmed in the dialog, removes the camera from the app's device list. */
    @Test
    public void confirmedDeleteRemovesTheCamera() {
        final Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteNewSettingFragment home = RemoteTestSupport.home(activity);

        home.getView().findViewById(R.id.remote_config_ipc_delete_device_button).performClick();
        RemoteTestSupport.confirmLatestDialog();

        assertTrue(RemoteTestSupport.waitFor(() ->
                !GlobalAppManager.getInstance().getDeviceList().contains(device)));
        assertFalse(GlobalAppManager.getInstance().getDeviceList().contains(device));
    }

    /** An NVR's home shows its first channel's items, and tapping Channel 02 shows that channel's. */
    @Test
    public void nvrHomeShowsTheChosenChannelsItems() {
        String nvrUid = "95270000NVRHOME1";
        RemoteTestSupport.give(nvrUid, "type", "NVR");
        RemoteTestSupport.give(nvrUid, "channels", "2");
        Device nvr = RemoteTestSupport.openDevice(nvrUid);
        nvr.setPassword("secret12"); // set up already: not the default password
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        View home = RemoteTestSupport.home(activity).getView();
        final ViewPager pager = home.findViewById(R.id.remote_setting_view_pager);

        assertTrue(RemoteTestSupport.waitFor(() -> shownItems(pager) > 0));
        RecyclerView channels = home.findViewById(R.id.remote_setting_channel_list_recycler_view);
        channels.getChildAt(1).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> pager.getCurrentItem() == 1 && shownItems(pager) > 0));

        activity.finish();
        DeviceManager.getInstance().removeDevice(nvr.getDeviceId());
        RemoteTestSupport.forget(nvrUid);
    }

    /** A camera with AI lists AI detection among its alarm rows, and the row opens the AI page. */
    @Test
    public void aiRowOpensTheAiDetectionPage() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "ai,aiPeople");
        RemoteTestSupport.openCamera().setPassword("secret12"); // set up already: not the default password
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecyclerView rows = RemoteTestSupport.home(activity).getView().findViewById(R.id.remote_setting_ipc_recycler_view);
        String label = activity.getString(R.string.remote_config_page_alarm_section_ai_item_label);

        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(rows, label) != null));
        RemoteTestSupport.row(rows, label).performClick();
        RemoteTestSupport.idle();

        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
        assertTrue(RemoteTestSupport.top(activity) instanceof RemoteAiDetectTypeSettingFragment);
        // its types are rows one under another, each as wide as the page
        android.view.ViewGroup types = activity.findViewById(R.id.remote_ai_detect_item_container);
        assertTrue(RemoteTestSupport.waitFor(() -> types.getChildCount() == 2 && types.getChildAt(1).getWidth() > 0));
        assertEquals(types.getChildAt(0).getWidth(), types.getChildAt(1).getWidth());
    }

    /** An AI type the camera refuses is unmarked again, and the camera's own type is marked. */
    @Test
    public void refusedAiTypeIsNotShownAsChosen() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "ai,aiPeople");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new RemoteAiDetectTypeSettingFragment());
        android.view.ViewGroup types = activity.findViewById(R.id.remote_ai_detect_item_container);
        View anyChange = types.getChildAt(0).findViewById(R.id.remote_ai_detect_type_selected_image_view);
        assertTrue(RemoteTestSupport.waitFor(() -> anyChange.getVisibility() == View.VISIBLE));

        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "refuse", "E_BC_CMD_SET_AI_CFG");
        try {
            types.getChildAt(1).performClick(); // people
            assertTrue(RemoteTestSupport.waitFor(() -> anyChange.getVisibility() == View.VISIBLE));
        } finally {
            RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
            System.clearProperty("bc.sdk.device.refuse." + RemoteTestSupport.CAMERA);
        }
        assertEquals(View.GONE, types.getChildAt(1).findViewById(R.id.remote_ai_detect_type_selected_image_view).getVisibility());
    }

    /** The item rows laid out on the pager's current page. */
    private static int shownItems(ViewPager pager) {
        View page = pager.findViewById(pager.getCurrentItem());
        return page == null ? 0 : ((RecyclerView) page.findViewById(R.id.remote_setting_nvr_main_item_recycler_view)).getChildCount();
    }
}

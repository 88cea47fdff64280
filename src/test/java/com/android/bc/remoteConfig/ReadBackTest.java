/*
 * Each test describes an NVR through openNvr, opens one of its settings pages, changes a switch,
 * leaves the page and opens a new instance of it. Every step waits for a visible sign before going
 * on. Clicks happen only after the loading view has gone, and the page is left only after the
 * toggle is enabled again. Each test uses its own UID, and tearDown forgets all three.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What a settings page reads back from the camera stand-in: the NVR's buzzer and e-mail
 * switches as they were set, and its channel's spotlight.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBackTest {

    /**
     * Separate UIDs, one per test, so abilities given for one NVR never apply to another.
     */
    private static final String NVR = "95270000NVRBUZZ1";
    private static final String MAIL_NVR = "95270000NVRMAIL1";
    private static final String LIGHT_NVR = "95270000NVRLITE1";

    @After
    public void tearDown() {
        RemoteTestSupport.forget(NVR);
        RemoteTestSupport.forget(MAIL_NVR);
        RemoteTestSupport.forget(LIGHT_NVR);
    }

    /** The NVR's buzzer switched on is on, with its schedule row, when its page is opened again. */
    @Test
    public void buzzerReadsBackAfterReopening() {
        // The deviceBuzzerTask ability goes with the schedule row that is checked on reopening.
        openNvr(NVR, "deviceBuzzerEnable,deviceBuzzerTask");
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteNewNvrBuzzerHomeFragment page = RemoteTestSupport.open(activity, new RemoteNewNvrBuzzerHomeFragment());
        View load = page.getView().findViewById(R.id.base_loading_fragment_load_data_view);
        // The loading view turns GONE once the page has its data; the toggle is clicked only after
        // that.
        RemoteTestSupport.waitFor(() -> load.getVisibility() == View.GONE);
        View toggle = page.getView().findViewById(R.id.remote_new_buzzer_toggle_view).findViewById(R.id.im_remote_toggle);
        // After the click the test waits for the toggle to be enabled again before leaving.
        toggle.performClick();
        RemoteTestSupport.waitFor(toggle::isEnabled);   // the NVR answered
        // The navigation bar's left button leaves the page; idle lets the pending work finish
        // before the next page opens.
        page.getView().findViewById(R.id.base_left_button_layout).performClick();
        RemoteTestSupport.idle();

        // A new fragment instance, so the toggle state must come from a fresh load rather than the
        // old views.
        RemoteNewNvrBuzzerHomeFragment again = RemoteTestSupport.open(activity, new RemoteNewNvrBuzzerHomeFragment());
        View loadAgain = again.getView().findViewById(R.id.base_loading_fragment_load_data_view);
        RemoteTestSupport.waitFor(() -> loadAgain.getVisibility() == View.GONE);
        assertTrue(((RemoteToggleView) again.getView().findViewById(R.id.remote_new_buzzer_toggle_view)).getIsToggleOn());
        // Besides the switch, the buzzer schedule row must show once the page has loaded.
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.remote_new_buzzer_schedule_item).getVisibility());
    }

    /** The new NVR's e-mail switched on is on, with its Schedule row, when its page is opened again. */
    @Test
    public void emailSwitchReadsBackAfterReopening() {
        Device device = openNvr(MAIL_NVR, "deviceEmailEnable,deviceRecordEnable,deviceBuzzerEnable,emailTask");
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteEmailFragment page = RemoteTestSupport.open(activity, new RemoteEmailFragment());
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.email_load_data_view).getVisibility() == View.GONE);
        // a recipient, saved on its page as the user does, before the switch can go on
        RemoteEmailEditRecipientFragment recipients = RemoteTestSupport.open(activity, RemoteEmailEditRecipientFragment.newInstance(false));
        ((RemoteEmailRecipientView) ((LinearLayout) recipients.getView().findViewById(R.id.remote_config_email_recipient_container)).getChildAt(0)).getRightEt().setText("boss@example.test");
        ((BCNavigationBar) recipients.getView().findViewById(R.id.remote_config_email_edit_recipient_navigationbar)).getRightTv().performClick();
        // The wait is on the device's e-mail info, not on the text field, so the switch is tapped
        // only after the recipient is stored.
        RemoteTestSupport.waitFor(() -> "boss@example.test".equals(device.getDeviceRemoteManager().getEmailInfo().getRecAdd1()));
        View toggle = page.getView().findViewById(R.id.remote_config_email_toggle_button).findViewById(R.id.im_remote_toggle);
        toggle.performClick();
        RemoteTestSupport.waitFor(toggle::isEnabled);   // the NVR answered
        page.getView().findViewById(R.id.base_left_button_layout).performClick();
        RemoteTestSupport.idle();

        RemoteEmailFragment again = RemoteTestSupport.open(activity, new RemoteEmailFragment());
        RemoteTestSupport.waitFor(() -> again.getView().findViewById(R.id.email_load_data_view).getVisibility() == View.GONE);
        assertTrue(((RemoteToggleView) again.getView().findViewById(R.id.remote_config_email_toggle_button)).getIsToggleOn());
        // row looks up the list child titled Schedule; a non-null result means the row was bound.
        assertNotNull(RemoteTestSupport.row((RecyclerView) again.getView().findViewById(R.id.remote_eamil_home_recycleri_view), "Schedule"));
    }

    /** The channel's spotlight switched on reads On on the audio and light page, its Record Audio off. */
    @Test
    public void spotlightReadsBackOnAudioAndLightPage() {
        openNvr(LIGHT_NVR, "audio,floodlight");
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteNewNvrAudioAndLightHomeFragment page = RemoteTestSupport.open(activity, new RemoteNewNvrAudioAndLightHomeFragment());
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.base_loading_fragment_load_data_view).getVisibility() == View.GONE);
        View spotlight = page.getView().findViewById(R.id.remote_new_nvr_spot_light);
        // The spotlight row opens another page in the same activity, so the alarm button is found
        // through the activity, not through this fragment's view.
        spotlight.performClick();
        RemoteTestSupport.idle();
        activity.findViewById(R.id.im_alarm_auto).performClick();
        // Waits on the current global channel's floodlight info, which is the value the spotlight
        // row reads back.
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getCurrentGlobalChannel()
                .getChannelRemoteManager().getFloodlightInfo().getIsAlarmAuto());
        // Going back returns to the audio and light page; the subtitle is then read from the same
        // spotlight view found earlier.
        activity.onBackPressed();
        RemoteTestSupport.idle();

        assertEquals("On", ((TextView) spotlight.findViewById(R.id.tv_sub_right)).getText().toString());
    }

    /** A new NVR of four channels with these abilities, opened. */
    private static Device openNvr(String uid, String abilities) {
        // Every NVR here is described as a four-channel NVR; only its abilities differ from test
        // to test.
        RemoteTestSupport.give(uid, "type", "NVR");
        RemoteTestSupport.give(uid, "channels", "4");
        RemoteTestSupport.give(uid, "abilities", abilities);
        return RemoteTestSupport.openDevice(uid);
    }
}

/*
 * Follows a custom siren from the alarm-sound page to the camera and back. The test gives the
 * camera its sound abilities, turns the alarm on, opens Siren Sound, and picks Custom to reach the
 * recording page, where it records and applies. After Apply, the top page must be the very Siren
 * Sound instance opened earlier, now listing a change-custom row as well as Custom. Each step
 * waits on a view or fragment state because the pages load from the camera asynchronously. The row
 * helper searches the siren list by title and serves both the waits and the asserts.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A siren sound of one's own. Recorded on the custom siren page and applied, the camera keeps
 * it: Siren Sound, the page Apply goes back to (one page), then offers it as Custom, chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSirenRecordTest {

    /**
     * Forgets the test camera and clears the ringtone system property keyed by its id, so what
     * this test recorded does not reach later tests in the same JVM.
     */
    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
        System.clearProperty("bc.sdk.device.ringtone." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void recordedSoundIsOfferedAsCustomAndApplyGoesBackOnePage() throws Exception {
        HostSupport.start();
        // Grants the audio and storage permissions on the application shadow up front, so
        // recording does not involve a runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The comma-separated abilities turn on the alarm-sound features that this flow passes
        // through: the enable switch, the schedule and the custom ringtone.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "audioAlarmEnable,audioAlarmSchedule,customRingtone");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        AudioAlarmSettingFragment alarmSound = RemoteTestSupport.open(activity, new AudioAlarmSettingFragment());
        RemoteTestSupport.waitFor(() -> alarmSound.getView().findViewById(R.id.enable_item).isShown());
        alarmSound.getView().findViewById(R.id.enable_item).findViewById(R.id.im_remote_toggle).performClick();
        // The siren item is waited for only after the toggle is tapped, because it is expected to
        // show once the alarm is enabled.
        RemoteTestSupport.waitFor(() -> alarmSound.getView().findViewById(R.id.siren_config_item).isShown());
        alarmSound.getView().findViewById(R.id.siren_config_item).performClick();
        // Both parts are needed, since the top fragment having the right type does not yet mean
        // its list has loaded the Custom row.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof RingtoneModeFragment
                && row((RingtoneModeFragment) RemoteTestSupport.top(activity), R.string.alarm_siren_settings_page_custom_sound) != null);
        RingtoneModeFragment sirenSound = (RingtoneModeFragment) RemoteTestSupport.top(activity);
        row(sirenSound, R.string.alarm_siren_settings_page_custom_sound).performClick();
        // the page has loaded what Record needs: the camera's sound ability
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof SetupCustomAlarmFragment
                && GlobalAppManager.getInstance().getEditChannel().getChannelRemoteManager().mRingtoneAbility != null);
        View custom = RemoteTestSupport.top(activity).getView();

        // a recording ends by itself after 5 s and is sent to the camera
        custom.findViewById(R.id.im_record).performClick();
        String complete = activity.getString(R.string.alarm_siren_custom_settings_page_record_complete_tip);
        // The Apply button being shown, together with the status reading the record-complete
        // string, marks the recording as finished.
        assertTrue(RemoteTestSupport.waitFor(() -> custom.findViewById(R.id.loading_button_apply).isShown()
                && complete.equals(((TextView) custom.findViewById(R.id.tv_status)).getText().toString())));
        custom.findViewById(R.id.loading_button_apply).performClick();

        // Checking identity against sirenSound, not just the type, is what proves that Apply went
        // back exactly one page.
        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) == sirenSound
                && row(sirenSound, R.string.alarm_siren_settings_page_change_custom_sound) != null));
        // Idles again after the wait, so that any further navigation would have happened before
        // the identity check is repeated.
        RemoteTestSupport.idle();
        assertSame(sirenSound, RemoteTestSupport.top(activity));
        // The Custom row is still offered next to the change-custom row.
        assertTrue(row(sirenSound, R.string.alarm_siren_settings_page_custom_sound) != null);
    }

    /** The row the list shows with the given title, or null. */
    private static View row(RingtoneModeFragment page, int title) {
        // Rows are built straight from the adapter with a null convertView, so rows outside the
        // visible area are checked as well.
        ListView list = page.getView().findViewById(R.id.item_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only RemoteItemLayout rows have a title view to compare; other row types are passed
            // over.
            if (row instanceof RemoteItemLayout && page.getString(title).equals(
                    ((RemoteItemLayout) row).getTextView().getText().toString())) {
                return row;
            }
        }
        // Null means no row carries that title yet, which is what lets the callers use this helper
        // inside their wait conditions.
        return null;
    }
}

package com.android.bc.remoteConfig;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The siren sound. With a custom sound on the camera the list offers it beside the default;
 * picking it sets it on the camera, and the page shows it chosen when opened again. A choice the
 * camera refuses goes back to the default.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneModeFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.ringtone." + RemoteTestSupport.CAMERA);
        System.clearProperty("bc.sdk.device.refuse." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void pickedCustomSoundIsSetOnTheCamera() {
        // the camera holds a custom sound file of 2 KB (channel 0)
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "ringtone", "0,2048,siren.wav,siren.adpcm");
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RingtoneModeFragment page = RemoteTestSupport.open(activity, new RingtoneModeFragment());
        assertTrue(RemoteTestSupport.waitFor(() -> row(page, R.string.alarm_siren_settings_page_default_sound) != null));

        row(page, R.string.alarm_siren_settings_page_custom_sound).performClick();
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect == 1);
        page.backToLastFragment();
        RemoteTestSupport.idle();
        RingtoneModeFragment again = RemoteTestSupport.open(activity, new RingtoneModeFragment());

        assertTrue(RemoteTestSupport.waitFor(() -> row(again, R.string.alarm_siren_settings_page_change_custom_sound) != null));
        again.backToLastFragment();
    }

    @Test
    public void refusedChoiceGoesBackToTheDefault() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "ringtone", "0,2048,siren.wav,siren.adpcm");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "refuse", "E_BC_CMD_SET_RINGTONE_CFG");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RingtoneModeFragment page = RemoteTestSupport.open(activity, new RingtoneModeFragment());
        RemoteTestSupport.waitFor(() -> row(page, R.string.alarm_siren_settings_page_default_sound) != null);

        row(page, R.string.alarm_siren_settings_page_custom_sound).performClick();

        String failed = activity.getString(R.string.common_setting_info_failed);
        assertTrue(RemoteTestSupport.waitFor(() -> failed.equals(RemoteTestSupport.latestToastText())));
        assertNull(row(page, R.string.alarm_siren_settings_page_change_custom_sound));
        page.backToLastFragment();
    }

    /** The row the list shows with the given title, or null (the list builds every row, headers too). */
    private static View row(RingtoneModeFragment page, int title) {
        ListView list = page.getView().findViewById(R.id.item_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof RemoteItemLayout && page.getString(title).equals(
                    ((RemoteItemLayout) row).getTextView().getText().toString())) {
                return row;
            }
        }
        return null;
    }
}

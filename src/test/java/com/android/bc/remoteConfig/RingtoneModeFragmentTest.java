package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R15: the siren sound. With a custom sound on the camera the list offers it beside the default
 * (under a section header); picking it is sent to the camera and kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneModeFragmentTest {

    @Test
    public void pickedCustomSoundIsSetOnTheCamera() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RingtoneModeFragment page = RemoteTestSupport.open(activity, new RingtoneModeFragment());
        // the camera's answers: default sound selected (timeout 10 s), a custom sound file of 2 KB
        RemoteTestSupport.waitFor(() -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO) > 0);
        channel.getRingtoneCfgCallback(BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG.getValue(), 0, channel.getChannelId(), 10, 0);
        channel.getRingtoneFileInfoCallback(BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO.getValue(), 0, channel.getChannelId(), 2048, "siren.wav", "siren.adpcm");
        RemoteTestSupport.idle();

        row(page.getView().findViewById(R.id.item_list),
                activity.getString(R.string.alarm_siren_settings_page_custom_sound)).performClick();
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect == 1);

        assertEquals(1, channel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect);
    }

    /** The row the list shows with the given title (the list builds every row, headers too). */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof RemoteItemLayout
                    && title.equals(((RemoteItemLayout) row).getTextView().getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}

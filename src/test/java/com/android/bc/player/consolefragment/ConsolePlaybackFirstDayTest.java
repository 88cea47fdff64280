package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Playback opens on the month's last day with recordings and lists them, when today has none
 * (the page's search of today ends before the camera answers the search of that day).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsolePlaybackFirstDayTest {

    private static final String UID = "95270000PBDAY001";

    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

    @Test
    public void opensOnTheLastDayWithItsRecordings() throws InterruptedException {
        // two recordings on another day of this month (the day before, or after on the 1st)
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        System.setProperty("bc.sdk.device.records." + UID,
                date + " 10:00:00/" + date + " 10:30:00," + date + " 12:00:00/" + date + " 12:20:00");
        System.setProperty("bc.sdk.device.disk." + UID, "32");
        Device device = PlayerTestSupport.loggedInDevice(UID, 1, "replay", "sdCard");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);

        activity.findViewById(R.id.playback_entry_button).performClick();
        // the page opens and asks the camera; its answers come while the phone is still busy
        RemoteTestSupport.idle();
        Thread.sleep(2000);

        assertTrue(RemoteTestSupport.waitFor(() -> channel.getRemoteFiles().size() == 2
                && activity.findViewById(R.id.playback_load_view).getVisibility() == View.GONE));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), channel.getSearchInfo().getStartCalendar().get(Calendar.DAY_OF_YEAR));
    }
}

/*
 * Runs the Wi-Fi network page against a simulated camera through RemoteTestSupport. Each test
 * grants the camera the "wiFiCfg" ability, opens it, starts the remote activity, shows
 * NetworkStatsFragment and waits until the "Guest" row appears in its recycler. The first test
 * then checks that "Home" is listed as well. The second makes the camera refuse the Wi-Fi info
 * command, presses refresh and expects a failure toast with the rows still in place.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera on no Wi-Fi network lists every network it sees, the first one too. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatsFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
        // The refusal given in the second test is keyed on the same camera, so clearing this
        // property after every test keeps a later test's camera answering.
        System.clearProperty("bc.sdk.device.refuse." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void everySeenNetworkIsListed() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "wiFiCfg");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        NetworkStatsFragment page = RemoteTestSupport.open(activity, new NetworkStatsFragment());
        RecyclerView list = page.getView().findViewById(R.id.recycler);
        // Waits for "Guest" rather than "Home": the list has then been filled past the first
        // network, which is the one the assertion is about.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(list, "Guest") != null);

        assertNotNull("the first network seen is not listed", RemoteTestSupport.row(list, "Home"));
    }

    /** A refresh whose Wi-Fi info the camera refuses says so in a toast and keeps the list. */
    @Test
    public void aFailedRefreshKeepsTheList() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "wiFiCfg");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        NetworkStatsFragment page = RemoteTestSupport.open(activity, new NetworkStatsFragment());
        RecyclerView list = page.getView().findViewById(R.id.recycler);
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(list, "Guest") != null);

        // The refusal comes only after the list is shown, so the first load succeeds and only the
        // refresh fails.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "refuse", "E_BC_CMD_GET_WIFI_INFO");
        // row() finds a row by its text; the refresh button sits in the header row titled "Choose
        // another Wi-Fi network".
        RemoteTestSupport.row(list, "Choose another Wi-Fi network").findViewById(R.id.group_title_refresh_button).performClick();

        RemoteTestSupport.waitFor(() -> "Failed to load.".equals(RemoteTestSupport.latestToastText()));
        assertNotNull("the list is gone", RemoteTestSupport.row(list, "Guest"));
    }
}

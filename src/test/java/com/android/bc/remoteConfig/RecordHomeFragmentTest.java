/*
 * Two tests open the camera's Record page with different abilities and find its rows through the
 * toggle helper. The helper lays the list out itself and scans its children for a row title. The
 * first test turns recording on, taps Overwrite, and waits until the device's record settings
 * report overwrite on. The second test only checks that the Record row appears when the camera has
 * the recSettings, recSchedule and rF abilities and rfversion 4.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Record → Overwrite. The page sends the overwrite flag with its command index and takes the
 * camera's answer for that index as done.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHomeFragmentTest {

    @After
    public void tearDown() {
        // Forgets the abilities given for the shared camera so the next test starts without them.
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void overwriteIsTakenWhenTheCameraAnswers() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "recSettings,recOverWriteCfg,recSchedule");
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecordHomeFragment page = RemoteTestSupport.open(activity, new RecordHomeFragment());
        // The page fills its list after loading, so the helper is polled until it finds the row.
        RemoteTestSupport.waitFor(() -> toggle(page, "Record") != null);
        toggle(page, "Record").performClick();   // recording on: its settings show
        // waitFor reports whether the condition came true; asserting it makes a missing row fail
        // here, not as a null value on the next line.
        assertTrue(RemoteTestSupport.waitFor(() -> toggle(page, "Overwrite") != null));

        toggle(page, "Overwrite").performClick();

        // The flag is read from the device's record settings, which are updated only through the
        // camera's answer.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getRecord().getIsOverWrite()));
    }

    @Test
    public void pageLoadsWhenTheCameraHasPirAndSchedule() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "recSettings,recSchedule,rF");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "rfversion", "4");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecordHomeFragment page = RemoteTestSupport.open(activity, new RecordHomeFragment());

        assertTrue(RemoteTestSupport.waitFor(() -> toggle(page, "Record") != null));
    }

    /** The switch of the page's row titled title, once it shows. */
    private static View toggle(RecordHomeFragment page, String title) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // measure(0, 0) passes unspecified specs and layout gives a fixed 1000 by 4000 box, so the
        // list builds its row views even though no real window sizes it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_remote_toggle);
            // Children without a tv_remote_toggle title are skipped; contentEquals compares
            // against the CharSequence from getText directly.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i).findViewById(R.id.im_remote_toggle);
            }
        }
        // null while the row is not yet bound, which is why callers poll the helper.
        return null;
    }
}

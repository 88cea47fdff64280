/*
 * Robolectric test that starts ShareVideoActivity with a file path and a model in its intent
 * extras. It checks that the fragment in R.id.settings_container is a ShareVideoFragment whose
 * arguments carry the same path and model, plus usage "share".
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.bc.deviceconfig.ShareVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a video hands its file and model to the share page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {

    @Test
    public void passesVideoToSharePage() {
        BaseActivity.sAgreed = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class);
        intent.putExtra("SHARE_PATH", "/sdcard/clip.mp4");
        intent.putExtra("model", "CAM-1");
        ShareVideoActivity activity = Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
        // The fragment is added through a posted transaction, so the main looper is idled before
        // looking it up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertEquals(ShareVideoFragment.class, page.getClass());
        assertEquals("/sdcard/clip.mp4", page.getArguments().getString("SHARE_PATH"));
        // The intent has no usage extra, so this argument is set by the activity itself.
        assertEquals("share", page.getArguments().getString("usage"));
        assertEquals("CAM-1", page.getArguments().getString("model"));
    }
}

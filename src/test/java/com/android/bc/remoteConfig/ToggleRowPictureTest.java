package com.android.bc.remoteConfig;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A settings row in toggle mode (Firmware's "Update automatically") shows its state: the toggle's
 * picture when on is not the one when off.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleRowPictureTest {

    @Test
    public void onAndOffPicturesDiffer() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        NasAutoUpgradeFragment page = RemoteTestSupport.open(activity, new NasAutoUpgradeFragment());
        RemoteItemLayout row = page.getView().findViewById(R.id.auto_upgrade_item);
        ImageView toggle = row.findViewById(R.id.remote_base_item_toggle_button);
        RemoteTestSupport.waitFor(() -> toggle.isShown() && !toggle.isSelected());
        int off = colour(toggle);

        row.performClick();

        assertTrue(RemoteTestSupport.waitFor(toggle::isSelected));
        assertNotEquals(off, colour(toggle));
    }

    /** The colour of the picture the toggle shows now (a placeholder: one solid shape a state). */
    private static int colour(ImageView toggle) {
        return ((GradientDrawable) toggle.getDrawable().getCurrent()).getColor().getDefaultColor();
    }
}

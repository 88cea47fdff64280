package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The camera name's place on the picture, picked on the display page, is what the camera answers later. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDisplayFragmentTest {

    @Test
    public void namePositionReadsBack() {
        Device device = RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        nameRow(activity).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        dialog.layout(0, 0, 1080, dialog.getMeasuredHeight());   // its list lays out its rows
        assertTrue(tap(dialog, "Top center"));
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getOSDData().getNamePos() == 1));
        activity.finish();

        // the settings opened again: the page shows the camera's answer
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        RemoteActivity again = RemoteTestSupport.startRemoteActivity();
        TextView position = nameRow(again).findViewById(R.id.remote_config_normal_item_description_tv);
        assertEquals("Top center", position.getText().toString());
        again.finish();
    }

    /** A camera that no longer opens (its password changed): the page shows that it failed to load. */
    @Test
    public void cameraThatDoesNotOpenFailsToLoad() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        System.setProperty("bc.sdk.device.password." + RemoteTestSupport.CAMERA, "Secret123");
        try {
            device.closeDevice();
            View page = RemoteTestSupport.open(activity, RemoteDisplayFragment.newInstance()).getView();
            assertTrue(RemoteTestSupport.waitFor(() -> page.findViewById(R.id.load_failed_img).getVisibility() == View.VISIBLE));
        } finally {
            System.clearProperty("bc.sdk.device.password." + RemoteTestSupport.CAMERA);
        }
    }

    /** The display page's "Camera name" row (after Quality and a divider), once the page has the camera's answers. */
    private static View nameRow(RemoteActivity activity) {
        RemoteDisplayFragment display = RemoteTestSupport.open(activity, RemoteDisplayFragment.newInstance());
        RecyclerView rows = display.getView().findViewById(R.id.display_recycler_view);
        RemoteTestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        return rows.findViewHolderForAdapterPosition(2).itemView;
    }

    /** Taps the clickable view around the text shown under root. */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            v.performClick();
            RemoteTestSupport.idle();
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

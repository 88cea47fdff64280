package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The time-lapse album lists the camera's finished task; opening it shows the task's video
 * file, its size and its cover, all asked from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseAlbumFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void openedTaskShowsItsFileAndCover() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "timeLapse");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapse", "t1,v1_1765000000_Sunset,1,0;,,-1,1");
        // (seq, channel, handle, finished, device, task, video, ..., 60 s, 4096 bytes, id, name, ...)
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapsefiles",
                "0,0,0,true,,t1,true,1,0,false,60,4096,id-0001,tl_0001.mp4,,,0,0");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new TimeLapseAlbumFragment());
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_album_item_card_view) != null));

        // the album's cover has come (a user taps the task once it shows)
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                .getVideoCoverYUV() != null);
        activity.findViewById(R.id.time_lapse_album_item_card_view).performClick();
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.tl_video_player_fragment_load_data_view) != null
                && activity.findViewById(R.id.tl_video_player_fragment_load_data_view).getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.findViewById(R.id.tl_video_player_fragment_load_data_view).getVisibility());
        assertEquals("4.00KB", ((TextView) activity.findViewById(R.id.video_capacity_tv)).getText().toString());
        assertTrue(GlobalAppManager.getInstance().getEditChannel().getCurrentTimeLapseTask().getVideoCoverYUV() != null);
        activity.finish();
    }
}

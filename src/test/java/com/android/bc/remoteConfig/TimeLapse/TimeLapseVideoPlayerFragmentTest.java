package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The time-lapse video player downloads the task's video through the service it binds
 * (DownloadVideoService), and then shows it ready to play and save.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseVideoPlayerFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    /** The task's video of files (timelapsefiles entries), downloaded through the player's Download. */
    private static RemoteActivity downloadVideo(String files) throws Exception {
        HostSupport.start();
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "timeLapse");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapse", "t1,v1_1765000000_Sunset,1,0;,,-1,1");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapsefiles", files);
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new TimeLapseAlbumFragment());
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_album_item_card_view) != null);
        // the album's cover has come (a user taps the task once it shows)
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                .getVideoCoverYUV() != null);
        activity.findViewById(R.id.time_lapse_album_item_card_view).performClick();
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.tl_video_download_progress_view) != null);

        activity.findViewById(R.id.tl_video_download_progress_view).performClick();
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.download_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void downloadedVideoOpens() throws Exception {
        RemoteActivity activity = downloadVideo("0,0,0,true,,t1,true,1,0,false,60,4096,id-0001,tl_0001.mp4,,,0,0");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_seek_bar).getVisibility());
        // the toast is posted by the download's own thread, after the page has turned to the player
        assertTrue(RemoteTestSupport.waitFor(() -> activity.getString(R.string.timelapse_cache_finish)
                .equals(RemoteTestSupport.latestToastText())));
        activity.finish();
    }

    /** Save joins the task's files (the camera's MP4s) into one video on the phone. */
    @Test
    public void savedVideoJoinsTheFiles() throws Exception {
        RemoteActivity activity = downloadVideo("0,0,0,false,,t1,true,2,0,false,4,65536,id-0001,tl_0001.mp4,,,0,0;"
                + "0,0,0,true,,t1,true,2,0,false,2,65536,id-0002,tl_0002.mp4,,,1,0");
        File saved = new File(GlobalAppManager.getInstance().getTimeLapseVideoSaveDir(), "t1_merge.mp4");
        // both files downloaded whole: the player's length is theirs (4 s and 2 s)
        assertEquals("00:06", ((TextView) activity.findViewById(R.id.right_seek_tv)).getText().toString());

        activity.findViewById(R.id.download_button).performClick();
        RemoteTestSupport.waitFor(() -> activity.getString(R.string.timelapse_video_saved_phone_success)
                .equals(RemoteTestSupport.latestToastText()));
        assertTrue(saved.length() > 0);
        activity.finish();
    }
}

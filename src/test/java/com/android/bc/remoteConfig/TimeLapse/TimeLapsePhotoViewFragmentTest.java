package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M7: the time-lapse photo viewer, reached from the album: the camera's picture task, its day and
 * its photos come from the camera. Deleting the shown (newest) photo, once confirmed and
 * acknowledged by the camera, removes it from the day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapsePhotoViewFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void deletingTheShownPhotoRemovesTheNewestOfTheDay() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "timeLapse");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapse", "t1,v1_1767600000_Sunrise,0,0;,,-1,1");
        // (day 0, ..., finished, device, task, photo, ..., index in the day, thumbnail size, time)
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapsefiles",
                "0,0,0,false,,t1,false,3,0,false,0,4096,p0,p0.jpg,,,0,0,2026-01-05 08:00:00;"
                        + "0,0,0,false,,t1,false,3,0,false,0,4096,p1,p1.jpg,,,1,0,2026-01-05 09:00:00;"
                        + "0,0,0,true,,t1,false,3,0,false,0,4096,p2,p2.jpg,,,2,0,2026-01-05 10:00:00");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new TimeLapseAlbumFragment());
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_album_item_card_view) != null));
        // the task's picture has come (a user taps the task once it shows; the album's search of it runs till then)
        assertTrue(RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                .getThumbnailImagePath() != null));

        activity.findViewById(R.id.time_lapse_album_item_card_view).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_photo_album_card_item) != null));
        // the day's three photos show in its card (the page's search of the day runs till they come)
        assertTrue(RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                .getCalenderInfoList().get(0).getFileInfoList().stream()
                .filter(f -> TimeLapsePictureCacheHelper.isHaveCache(f.getPictureCacheFilePath(true))).count() == 3));
        ((View) activity.findViewById(R.id.time_lapse_photo_album_card_item).getParent()).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof TimeLapsePhotoAlbumOneDayDetailFragment));
        // the day's photos show once the camera's search has come
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_photo_one_day_detail_image_view) != null));
        TimeLapseTaskData.CalenderInfo day = GlobalAppManager.getInstance().getEditChannel().getTimeLapseData().getCurrentCalenderInfo();
        assertEquals(3, day.getFileTotalSize());
        activity.findViewById(R.id.time_lapse_photo_one_day_detail_image_view).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.album_viewer_delete_button) != null));
        activity.findViewById(R.id.album_viewer_delete_button).performClick();
        RemoteTestSupport.confirmLatestDialog();
        RemoteTestSupport.waitFor(() -> day.getFileTotalSize() == 2);

        assertEquals(2, day.getFileTotalSize());
        assertEquals("p0.jpg p1.jpg", day.getFileInfoList().get(0).getFileName() + " " + day.getFileInfoList().get(1).getFileName());
        activity.finish();
    }
}

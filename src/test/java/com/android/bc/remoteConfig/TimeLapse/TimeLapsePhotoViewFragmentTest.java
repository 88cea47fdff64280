package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.remoteConfig.aidl.FileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The time-lapse photo viewer, reached from the album: the camera's picture task, its day and
 * its photos come from the camera. Deleting the shown (newest) photo, once confirmed and
 * acknowledged by the camera, removes it from the day. With photos on two days, each day of the
 * album gets only its own photos (the camera answers a day's search with that day's files), a day
 * opens with its photos, and back from it the album shows its days again.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapsePhotoViewFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    private static String names(TimeLapseTaskData.CalenderInfo day) {
        List<FileInfo> files = day.getFileInfoList();
        return files == null ? "" : files.stream().map(f -> f == null ? "-" : f.getFileName()).collect(Collectors.joining(" "));
    }

    /** The album of the camera's picture task (its photos the files given), its task tapped once its picture has come. */
    private static RemoteActivity openPictureTask(String files) {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "timeLapse");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapse", "t1,v1_1767600000_Sunrise,0,0;,,-1,1");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapsefiles", files);
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new TimeLapseAlbumFragment());
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.time_lapse_album_item_card_view) != null));
        // the task's picture has come (a user taps the task once it shows; the album's search of it runs till then)
        assertTrue(RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                .getThumbnailImagePath() != null));
        activity.findViewById(R.id.time_lapse_album_item_card_view).performClick();
        return activity;
    }

    @Test
    public void deletingTheShownPhotoRemovesTheNewestOfTheDay() {
        // (day 0, ..., finished, device, task, photo, ..., index in the day, thumbnail size, time)
        RemoteActivity activity = openPictureTask(
                "0,0,0,false,,t1,false,3,0,false,0,4096,p0,p0.jpg,,,0,0,2026-01-05 08:00:00;"
                        + "0,0,0,false,,t1,false,3,0,false,0,4096,p1,p1.jpg,,,1,0,2026-01-05 09:00:00;"
                        + "0,0,0,true,,t1,false,3,0,false,0,4096,p2,p2.jpg,,,2,0,2026-01-05 10:00:00");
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

    @Test
    public void eachDayShowsItsOwnPhotos() {
        // one photo on the 4th, two on the 5th (the camera's files: task, photo, size, id, name, time)
        RemoteActivity activity = openPictureTask(
                "0,0,0,false,,t1,false,0,0,false,0,4096,p0,p0.jpg,,,0,0,2026-01-04 08:00:00;"
                        + "0,0,0,false,,t1,false,0,0,false,0,4096,p1,p1.jpg,,,0,0,2026-01-05 09:00:00;"
                        + "0,0,0,false,,t1,false,0,0,false,0,4096,p2,p2.jpg,,,0,0,2026-01-05 10:00:00");
        TimeLapseTaskData task = GlobalAppManager.getInstance().getEditChannel().getCurrentTimeLapseTask();
        // both days' cards, newest first, each filled by its own search
        RemoteTestSupport.waitFor(() -> task.getCalenderInfoList().size() == 2
                && task.getCalenderInfoList().stream().allMatch(d -> d.getFileInfoList() != null
                && !d.getFileInfoList().isEmpty() && d.getFileInfoList().stream().allMatch(Objects::nonNull)));
        assertEquals("p1.jpg p2.jpg", names(task.getCalenderInfoList().get(0)));
        assertEquals("p0.jpg", names(task.getCalenderInfoList().get(1)));

        // the older day, the album's second card
        RecyclerView days = activity.findViewById(R.id.time_lapse_photo_album_recycler_view);
        assertTrue(RemoteTestSupport.waitFor(() -> days.getChildCount() == 2));
        days.getChildAt(1).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof TimeLapsePhotoAlbumOneDayDetailFragment
                && activity.findViewById(R.id.time_lapse_photo_one_day_detail_image_view) != null));
        RecyclerView photos = activity.findViewById(R.id.photo_detail_recycler_view);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("p0.jpg", names(GlobalAppManager.getInstance().getEditChannel().getTimeLapseData().getCurrentCalenderInfo()));

        // back to the album: its two days again
        RemoteTestSupport.top(activity).getView().findViewById(R.id.base_left_button_layout).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof TimeLapsePhotoAlbumFragment
                && days.isShown() && days.getChildCount() == 2));
        View album = RemoteTestSupport.top(activity).getView();
        assertTrue(RemoteTestSupport.waitFor(() -> album.findViewById(R.id.base_loading_fragment_load_data_view).getVisibility() == View.GONE));
        activity.finish();
    }

    @Test
    public void aDownloadedPhotoIsAPicture() {
        // a file that is no picture decodes to none, as on a phone (the host's default makes one up)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        RemoteActivity activity = openPictureTask("0,0,0,true,,t1,false,1,0,false,0,4096,p0,p0.jpg,,,0,0,2026-01-05 08:00:00");
        // the day's photo, downloaded for its tile in the album: the camera's JPEG of what it films
        assertTrue(RemoteTestSupport.waitFor(() -> {
            Bitmap photo = BitmapFactory.decodeFile(GlobalAppManager.getInstance().getEditChannel().getTimeLapseTaskData().get(0)
                    .getCalenderInfoList().get(0).getFileInfoList().get(0).getPictureCacheFilePath(true));
            return photo != null && photo.getWidth() > 0;
        }));
        activity.finish();
    }
}

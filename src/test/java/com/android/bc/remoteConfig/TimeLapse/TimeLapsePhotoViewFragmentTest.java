package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.remoteConfig.aidl.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * M7: the time-lapse photo viewer. It opens on the newest photo of the day; deleting it, once
 * confirmed and acknowledged by the camera, removes that photo from the day.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapsePhotoViewFragmentTest {

    @Test
    public void deletingTheShownPhotoRemovesTheNewestOfTheDay() {
        Device device = RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        TimeLapseTaskData task = new TimeLapseTaskData("t1", "scene_1000", TimeLapseTaskData.PICTURE_TYPE);
        TimeLapseTaskData.CalenderInfo day = new TimeLapseTaskData.CalenderInfo(2026, 0, 5);
        ArrayList<FileInfo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photos.add(new FileInfo(0, "p" + i + ".jpg", "id" + i, 100, false, "", "", i, 0, 0));
        }
        day.setFileInfoList(photos);
        day.setFileTotalSize(3);
        task.addDateInfo(day);
        TimeLapseInfoData info = new TimeLapseInfoData();
        info.setCurrentLapseTask(task);
        info.setCurrentCalenderInfo(day);
        channel.setTimeLapseInfo(info);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapsePhotoViewFragment viewer = RemoteTestSupport.open(activity, TimeLapsePhotoViewFragment.newInstance(0));

        viewer.getView().findViewById(R.id.album_viewer_delete_button).performClick();
        RemoteTestSupport.confirmLatestDialog();
        RemoteTestSupport.waitFor(() -> day.getFileTotalSize() == 2);

        assertEquals(2, day.getFileTotalSize());
        assertEquals("[p0.jpg, p1.jpg]", names(day));
    }

    private static String names(TimeLapseTaskData.CalenderInfo day) {
        StringBuilder out = new StringBuilder("[");
        for (FileInfo file : day.getFileInfoList()) {
            out.append(out.length() > 1 ? ", " : "").append(file.getFileName());
        }
        return out.append("]").toString();
    }
}

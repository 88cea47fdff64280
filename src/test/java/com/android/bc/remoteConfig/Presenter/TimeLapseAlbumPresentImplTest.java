/*
 * Gives the camera a time-lapse set-up that names t2 as its task, plus a list of three tasks, and
 * then opens the camera. It then asks the album presenter for its tasks and collects the ids of
 * both lists the view receives. Both lists come from the same LoadDataSuccess call, so the wait
 * can end as soon as the finished list is non-empty.
 */
package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;

import com.android.bc.remoteConfig.Contract.TimeLapseAlbumContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The time-lapse album. The task the camera is still running is listed as generating; the
 * others are finished, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseAlbumPresentImplTest {

    @After
    public void tearDown() {
        // These property names match the two values given in the test; clearing them keeps this
        // test's time-lapse data out of later tests.
        System.clearProperty("bc.sdk.device.timelapsecfg." + RemoteTestSupport.CAMERA);
        System.clearProperty("bc.sdk.device.timelapse." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void runningTaskIsGeneratingAndFinishedOnesAreNewestFirst() {
        // the camera's time-lapse set-up (channel, number, enabled, type, task t2, ..., never ending, ...) and its tasks
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapsecfg", "0,1,1,0,t2,,0,0,0,1,2026,1,1,0,0,0,2026,1,1,0,0,0,,,,,,,,false,0");
        // The tasks are listed in the order t1, t2, t3. t2 is the task the set-up names, so it
        // alone is expected as generating. t1 and t3 are expected in the reverse of their listed
        // order.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "timelapse", "t1,scene_1000,0,0;t2,scene_3000,0,1;t3,scene_2000,0,2;,,-1,3");
        RemoteTestSupport.openCamera();
        final List<String> generating = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        TimeLapseAlbumPresentImpl presenter = new TimeLapseAlbumPresentImpl(new TimeLapseAlbumContract.View() {
            @Override
            public void loadDataFailed() {
            }

            @Override
            public void LoadDataSuccess(ArrayList<TimeLapseTaskData> generatingList, ArrayList<TimeLapseTaskData> finishedList) {
                for (TimeLapseTaskData task : generatingList) {
                    generating.add(task.getId());
                }
                for (TimeLapseTaskData task : finishedList) {
                    finished.add(task.getId());
                }
            }

            @Override
            public void getPhotoFileInfoAndImageSuccess(TimeLapseTaskData data) {
            }

            @Override
            public void onDeleteTaskSuccess(TimeLapseTaskData taskData) {
            }

            @Override
            public void onDeleteTaskFailed() {
            }
        });

        presenter.getTimeLapseTaskInfo();
        // LoadDataSuccess fills both lists in one call, so waiting on the finished list alone is
        // enough.
        RemoteTestSupport.waitFor(() -> !finished.isEmpty());

        assertEquals("[t2]", generating.toString());
        // The generating task is left out of the finished list, leaving two of the three ids.
        assertEquals("[t3, t1]", finished.toString());
    }
}

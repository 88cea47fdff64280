package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapseAlbumContract;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * M6: the time-lapse album. The task the camera is still running is listed as generating; the
 * others are finished, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLapseAlbumPresentImplTest {

    @Test
    public void runningTaskIsGeneratingAndFinishedOnesAreNewestFirst() {
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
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
        // the camera's answers: its time-lapse set-up (task t2 running, no end), then its tasks
        TimeLapse running = new TimeLapse();
        running.isEnable = true;
        running.id = "t2";
        running.isNeverEnd = true;
        channel.mTimeLapse = running;
        RemoteTestSupport.answer(channel, BC_CMD_E.E_BC_CMD_GET_TIMELAPSE_CFG, 0);
        assertTrue(RemoteTestSupport.waitFor(() -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH) > 0));
        int cmd = BC_CMD_E.E_BC_CMD_TIMELAPSE_TASK_SEARCH.getValue();
        channel.timeLapseTaskCallback(cmd, 0, "t1", "scene_1000", TimeLapseTaskData.PICTURE_TYPE, 0);
        channel.timeLapseTaskCallback(cmd, 0, "t2", "scene_3000", TimeLapseTaskData.PICTURE_TYPE, 1);
        channel.timeLapseTaskCallback(cmd, 0, "t3", "scene_2000", TimeLapseTaskData.PICTURE_TYPE, 2);
        channel.timeLapseTaskCallback(cmd, 0, "", "", -1, 3);
        RemoteTestSupport.idle();

        assertEquals("[t2]", generating.toString());
        assertEquals("[t3, t1]", finished.toString());
    }
}

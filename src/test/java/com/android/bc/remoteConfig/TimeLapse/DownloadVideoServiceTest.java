/*
 * Binds DownloadVideoService in-process, wraps its binder with the AIDL stub's asInterface, and
 * asks it to download one time-lapse file for task "task-7". The camera is set to refuse
 * E_BC_CMD_TIMELAPSE_DOWNLOAD. The test checks that the device's download info holds the task
 * identity, file identity and size from the request, and that the listener's onStop is called.
 * tearDown clears the refusal so it cannot reach other tests.
 */
package com.android.bc.remoteConfig.TimeLapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IDownloadDelegate;
import com.android.bc.remoteConfig.aidl.IProgressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The time-lapse video download, bound through its AIDL interface. The service asks the
 * camera for the first file of the task, and a refused download reaches the caller as a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoServiceTest {

    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.refuse." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void boundServiceDownloadsTheFileAndReportsAStop() throws Exception {
        // The refusal is given before openCamera so the opened camera has it.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "refuse", "E_BC_CMD_TIMELAPSE_DOWNLOAD");   // the camera refuses the download
        Device device = RemoteTestSupport.openCamera();
        IBinder binder = Robolectric.buildService(DownloadVideoService.class).create().get()
                .onBind(new Intent());
        IDownloadDelegate delegate = IDownloadDelegate.Stub.asInterface(binder);
        // A one-element array lets the anonymous listener set a flag, because locals it captures
        // must be effectively final.
        final boolean[] stopped = {false};
        // "file-0001" and 4096 are the values the download info must carry later.
        FileInfo video = new FileInfo(60, "timelapse_0001.mp4", "file-0001", 4096L, false, "", "", 0, 0, 0L);

        delegate.startDownload(device.getDeviceId(), Collections.singletonList(video), "task-7", new IProgressListener.Stub() {
            @Override
            public void onProgressChange(int progress) {
            }

            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });

        // The service records the info after the call returns, so the test polls for it.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getTimeLapseDownloadInfo() != null));
        assertEquals("task-7", device.getTimeLapseDownloadInfo().getTaskIdentity());
        assertEquals("file-0001", device.getTimeLapseDownloadInfo().getFileIdentity());
        assertEquals(4096L, device.getTimeLapseDownloadInfo().getFileSize());
        // onStop can come after the info is recorded. The assert below checks the flag itself,
        // since this wait's result is not used.
        RemoteTestSupport.waitFor(() -> stopped[0]);
        assertTrue(stopped[0]);
    }
}

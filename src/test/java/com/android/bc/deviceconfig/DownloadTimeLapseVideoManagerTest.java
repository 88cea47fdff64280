package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.remoteConfig.aidl.IProgressListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * D27: the time-lapse download helper fetches a task's files from the camera and reports the
 * overall progress.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTimeLapseVideoManagerTest {

    @After
    public void tearDown() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    @Test
    public void downloadedFileReportsFullProgress() {
        Device device = RemoteTestSupport.openDevice("95270000TLAPSE01");
        List<Integer> progress = new ArrayList<>();
        FileInfo file = new FileInfo(10, "tl_0001.mp4", "id-0001", 100L, false, "", "", 0, 0, 0L);

        DownloadTimeLapseVideoManager.getInstance().startDownload(device.getDeviceId(),
                Collections.singletonList(file), "3", new IProgressListener.Default() {
                    @Override
                    public void onProgressChange(int p) {
                        progress.add(p);
                    }
                });
        // the camera writes the file into the task's cache and reports its progress up to the whole
        assertTrue("the download did not finish", RemoteTestSupport.waitFor(() -> progress.contains(100)));
        File cached = new File(file.getVideoCacheFilePath(false, device.getSubTimeLapseSubPath("3")));
        assertEquals(100L, cached.length());
        cached.delete();
    }
}

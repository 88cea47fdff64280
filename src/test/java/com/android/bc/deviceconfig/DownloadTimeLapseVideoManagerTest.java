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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The time-lapse download helper fetches a task's files from the camera and reports the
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
    public void downloadedFilesReportFullProgress() {
        Device device = RemoteTestSupport.openDevice("95270000TLAPSE01");
        List<Integer> progress = new ArrayList<>();
        List<File> cached = new ArrayList<>();
        FileInfo first = new FileInfo(10, "tl_0001.mp4", "id-0001", 100L, false, "", "", 0, 0, 0L);
        FileInfo second = new FileInfo(10, "tl_0002.mp4", "id-0002", 100L, false, "", "", 1, 0, 0L);

        DownloadTimeLapseVideoManager.getInstance().startDownload(device.getDeviceId(),
                Arrays.asList(first, second), "3", new IProgressListener.Default() {
                    @Override
                    public void onProgressChange(int p) {
                        progress.add(p);
                        if (p == 100) {
                            // what is on the phone when the whole is reported
                            for (FileInfo f : Arrays.asList(first, second)) {
                                cached.add(new File(f.getVideoCacheFilePath(false, device.getSubTimeLapseSubPath("3"))));
                            }
                        }
                    }
                });
        // the camera writes each file into the task's cache and reports its progress; the whole
        // is reported once both files are there (a late report of the first does not end it early)
        assertTrue("the download did not finish", RemoteTestSupport.waitFor(() -> progress.contains(100)));
        for (File f : cached) {
            assertEquals(f.getName(), 100L, f.length());
            f.delete();
        }
    }

    /** A task whose files are all on the phone already is reported whole at once. */
    @Test
    public void cachedFilesReportFullProgress() throws Exception {
        Device device = RemoteTestSupport.openDevice("95270000TLAPSE01");
        List<Integer> progress = new ArrayList<>();
        FileInfo only = new FileInfo(10, "tl_0003.mp4", "id-0003", 100L, false, "", "", 0, 0, 0L);
        File cached = new File(only.getVideoCacheFilePath(false, device.getSubTimeLapseSubPath("4")));
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[100]);

        DownloadTimeLapseVideoManager.getInstance().startDownload(device.getDeviceId(),
                Arrays.asList(only), "4", new IProgressListener.Default() {
                    @Override
                    public void onProgressChange(int p) {
                        progress.add(p);
                    }
                });
        assertTrue("the download did not finish", RemoteTestSupport.waitFor(() -> progress.contains(100)));
        cached.delete();
    }
}

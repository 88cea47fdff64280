package com.android.bc.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The local album (drawer "My Album") lists the app's photos and videos by date and deletes
 * the selected ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first test that shared a file (each test has new ones).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        HostSupport.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseActivity.sAgreed = true;
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    /** The device list's drawer row "My album" opens the album. */
    private void openAlbum() {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mActivity = mController.get();
        RecyclerView rows = mActivity.findViewById(R.id.nav_recycler_view);
        rows.layout(0, 0, 720, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(R.id.ll_container);
            if (Integer.valueOf(R.string.my_album_item).equals(row.getTag())) {
                row.performClick();
            }
        }
    }

    /** A file written in folder and, if announced, handed to the media scanner as the app does with what it saves. */
    private static File save(String folder, String name, boolean announced) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        if (announced) {
            Utility.notifyFileSysUpdate(RuntimeEnvironment.getApplication(), file.getPath());
        }
        return file;
    }

    private static File capture(String name) throws IOException {
        return save(GlobalApplication.getInstance().getAppUserCaptureFolder(), name, true);
    }

    /** Waits for the media query (a worker thread, then the main looper) to reach the list. */
    private RecyclerView waitForList(int expectedRows) {
        RemoteTestSupport.waitFor(Duration.ofMillis(300), () -> {
            RecyclerView list = mActivity.findViewById(R.id.album_recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == expectedRows;
        });
        return mActivity.findViewById(R.id.album_recyclerView);
    }

    @Test
    public void listsAndDeletesCapturedFiles() throws Exception {
        File first = capture("Front_live_1.jpg");
        File second = capture("Front_live_2.jpg");
        openAlbum();
        // One date header and the two photos of that day.
        RecyclerView list = waitForList(3);
        assertEquals(3, list.getAdapter().getItemCount());

        BCNavigationBar nav = mActivity.findViewById(R.id.album_fragment_navigation_bar);
        nav.findViewById(R.id.confirm_text_button).performClick();   // Edit
        nav.getLeftTv().performClick();            // Select all
        mActivity.findViewById(R.id.album_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_button).performClick();      // Yes

        list = waitForList(0);
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(mActivity.findViewById(R.id.no_file_layout).isShown());
    }

    /** Deleting the only photo of the older day takes that day's date header away with it. */
    @Test
    public void deletingAnOlderDaysOnlyPhotoRemovesItsDate() throws Exception {
        capture("Front_live_4.jpg");
        capture("Front_live_5.jpg").setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        openAlbum();
        // today's date and photo, then the older date and photo
        RecyclerView list = waitForList(4);

        mActivity.findViewById(R.id.album_fragment_navigation_bar).findViewById(R.id.confirm_text_button).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.album_normal_image_view).performClick();
        mActivity.findViewById(R.id.album_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();

        assertEquals(2, waitForList(2).getAdapter().getItemCount());
    }

    /** A downloaded cloud video the app announced to the media scanner is listed; a file never announced is not. */
    @Test
    public void announcedVideoIsListed() throws Exception {
        save(GlobalApplication.getInstance().getCloudVideoDownload(), "Porch_Parcel.mp4", true);
        save(GlobalApplication.getInstance().getCloudVideoDownload(), "Porch_Cat.mp4", false);
        openAlbum();
        // One date header and the announced video.
        assertEquals(2, waitForList(2).getAdapter().getItemCount());
    }

    /** A photo of the album opens in the picture viewer, and "share" offers it to other apps. */
    @Test
    public void photoOpensInViewerAndShares() throws Exception {
        File photo = capture("Front_live_3.jpg");
        openAlbum();
        RecyclerView list = waitForList(2);

        list.scrollToPosition(1);                  // the photo's cell, after the date header
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_normal_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mActivity.findViewById(R.id.picture_viewer_view_pager).isShown());

        mActivity.findViewById(R.id.album_viewer_navigation_bar_share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(photo.exists());
    }

    /** A recording is listed with its length and plays in the video viewer, its error text hidden. */
    @Test
    public void recordingListsWithLengthAndPlays() throws Exception {
        File video = new File(GlobalApplication.getInstance().getAppRecordFolder(), "Front_live_20261216000000.mp4");
        video.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(video))) {
            // an MP4's movie header: 4000 at a time scale of 1000, 4 s
            out.writeInt(36);
            out.writeBytes("moov");
            out.writeInt(28);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeLong(0);
            out.writeInt(1000);
            out.writeInt(4000);
        }
        Utility.notifyFileSysUpdate(RuntimeEnvironment.getApplication(), video.getPath());
        openAlbum();
        RecyclerView list = waitForList(2);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("00:04", ((TextView) cell.findViewById(R.id.album_type_tv)).getText().toString());

        cell.findViewById(R.id.album_normal_image_view).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> mActivity.findViewById(R.id.video_viewer_play_button) != null));
        mActivity.findViewById(R.id.video_viewer_play_button).performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> mActivity.findViewById(R.id.right_seek_tv) != null
                && "00:04".equals(((TextView) mActivity.findViewById(R.id.right_seek_tv)).getText().toString())));
        assertFalse(mActivity.findViewById(R.id.play_video_fail_tips_tv).isShown());
    }
}

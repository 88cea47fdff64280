package com.android.bc.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.android.bc.component.BCFragment;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * P22: the local album (drawer "My Album") lists the app's photos and videos by date and deletes
 * the selected ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {

    private HostActivity mActivity;

    /** Stands in for MainActivity, whose drawer opens the album as a full-screen fragment. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders of the first test that shared a file (each test has new ones).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File capture(String name) throws IOException {
        File dir = new File(GlobalApplication.getInstance().getAppUserCaptureFolder());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Waits for the media query (a worker thread, then the main looper) to reach the list. */
    private RecyclerView waitForList(int expectedRows) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            list = mActivity.findViewById(R.id.album_recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == expectedRows) {
                break;
            }
            Thread.sleep(20);
        }
        return list;
    }

    @Test
    public void listsAndDeletesCapturedFiles() throws Exception {
        File first = capture("Front_live_1.jpg");
        File second = capture("Front_live_2.jpg");
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        BCFragment.addFragmentToContainer(mActivity.getSupportFragmentManager(), android.R.id.content, new AlbumFragment());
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

    /** P23: a photo of the album opens in the picture viewer, and "share" offers it to other apps. */
    @Test
    public void photoOpensInViewerAndShares() throws Exception {
        File photo = capture("Front_live_3.jpg");
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        AlbumFragment album = new AlbumFragment();
        BCFragment.addFragmentToContainer(mActivity.getSupportFragmentManager(), android.R.id.content, album);
        waitForList(2);

        album.onGoPicturePreviewDelegate(1);       // the photo's cell, after the date header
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
}

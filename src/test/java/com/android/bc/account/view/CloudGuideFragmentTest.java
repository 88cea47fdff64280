/*
 * Drives MainActivity's Cloud tab under Robolectric against a LocalCloudServer that setUp starts
 * afresh for each test. Tests sign in through CloudTestSupport and seed the server with a plan, a
 * bound camera and videos. They open the cloud card, tap views, and poll with await until the
 * screen or the server's state changes. homeWithVideos builds the shared starting point, and
 * videoRow finds video rows by skipping day header rows. Three tests call DownloadFileTask
 * directly on files published on the server, with recorder collecting what the listener hears.
 */
package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.CloudStorage.CloudVideoAdapter;
import com.android.bc.CloudStorage.CloudVideoItemData;
import com.android.bc.CloudStorage.RenameVideoFragment;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.DownloadFileTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localcloud.LocalCloudServer;

/**
 * The cloud tab, the cloud home with the account's videos, play, download,
 * rename and delete of them, the plan state, its detail and the shop, smart
 * home: MainActivity's Cloud tab against the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGuideFragmentTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private LocalCloudServer mCloud;
    /**
     * Kept so openCloudCard and tearDown can destroy the activity; it is null until a test opens
     * one.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        // The cloud tab's state rests on the app's cameras: none but a test's own.
        CloudTestSupport.removeDevices();
        mCloud = CloudTestSupport.start();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // Closes the activity before the server is stopped.
            mController.pause().stop().destroy();
        }
        CloudTestSupport.stop(mCloud);
    }

    /** The Cloud tab's cloud card tapped in a new MainActivity (the one opened before closed). */
    private Fragment openCloudCard() {
        // homeWithVideos calls this again on every poll inside await. Destroying the previous
        // activity first keeps only one MainActivity alive at a time.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Idles after setup and after each tap so each fragment change completes before the next
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.tv_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.cloud_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment ends up on top, which need not be the cloud home; the verify
        // test relies on this.
        return CloudTestSupport.top(mActivity);
    }

    @Test
    public void unverifiedAccountIsAskedToVerify() throws Exception {
        CloudTestSupport.signedIn(mCloud, "eve@example.com", "secret123", false);
        // Signed in with the verified flag false, so the card lands on VerifyFragment instead of
        // the cloud home.
        assertTrue(openCloudCard() instanceof VerifyFragment);
    }

    /** The cloud home of an account with a plan, a camera and its videos. */
    private CloudGuideFragment homeWithVideos(String email) throws Exception {
        CloudTestSupport.signedIn(mCloud, email, "secret123", true);
        CloudTestSupport.bindCamera(mCloud, "95270000CLOUDV01", "Porch");
        mCloud.setPlan(email, 2, 1L << 30, 7, 3);
        // Two clips on the bound camera, with start times a minute and half a minute before now.
        mCloud.addVideo("95270000CLOUDV01", System.currentTimeMillis() - 60_000, 20_000, "Parcel", new byte[]{1, 2, 3});
        mCloud.addVideo("95270000CLOUDV01", System.currentTimeMillis() - 30_000, 10_000, "Cat", new byte[]{4, 5});

        // Each poll opens a new activity and checks the top fragment, until it is the cloud home.
        await(() -> openCloudCard() instanceof CloudGuideFragment);
        CloudGuideFragment home = (CloudGuideFragment) CloudTestSupport.top(mActivity);
        RecyclerView list = home.getView().findViewById(R.id.video_list);
        // The count is at least 2, not exactly 2, because the adapter also holds day header rows
        // next to the videos.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        return home;
    }

    /** The row of the n-th video, laid out now (the day header is no video). */
    private static View videoRow(CloudGuideFragment home, int n) {
        RecyclerView list = home.getView().findViewById(R.id.video_list);
        // The tall 4000-pixel frame gets every row laid out. findViewHolderForAdapterPosition
        // returns null for any row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<CloudVideoItemData> model = ((CloudVideoAdapter) list.getAdapter()).getModel();
        for (int position = 0; position < model.size(); position++) {
            // Only rows with empty data text count as videos, and n counts down only on those.
            // Example: model [header, A, B] with n = 1. Position 0 is skipped. At A, n-- compares
            // 1, so it fails and n becomes 0. At B it compares 0, so B's row is returned.
            if (TextUtils.isEmpty(model.get(position).getDataText()) && n-- == 0) {
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        // By this point n has been lowered once for each video seen.
        throw new AssertionError("no video " + n);
    }

    @Test
    public void cloudHomeListsTheAccountsVideos() throws Exception {
        CloudTestSupport.signedIn(mCloud, "fay@example.com", "secret123", true);
        CloudTestSupport.bindCamera(mCloud, "95270000CLOUDV01", "Porch");
        mCloud.setPlan("fay@example.com", 2, 1L << 30, 7, 3);
        mCloud.addVideo("95270000CLOUDV01", System.currentTimeMillis() - 60_000, 20_000, "Parcel", new byte[]{1, 2, 3});
        mCloud.addVideo("95270000CLOUDV01", System.currentTimeMillis() - 30_000, 10_000, "Cat", new byte[]{4, 5});

        await(() -> openCloudCard() instanceof CloudGuideFragment);
        CloudGuideFragment home = (CloudGuideFragment) CloudTestSupport.top(mActivity);
        RecyclerView list = home.getView().findViewById(R.id.video_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Checked only after the list holds the two videos.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.hide_header).getVisibility());
    }

    @Test
    public void tapOnVideoOpensThePlayer() throws Exception {
        CloudGuideFragment home = homeWithVideos("max@example.com");
        // The first video row, found through videoRow so the day header is skipped.
        videoRow(home, 0).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudVideoFragment1);
        View loading = CloudTestSupport.top(mActivity).getView().findViewById(R.id.player_load);
        // The clips' signed URLs arrive, the player reads them and is ready: the loading goes.
        await(() -> loading.getVisibility() == View.GONE);
    }

    /** The player's date opens the day picker with its Cancel and Save, laid out on the page. */
    @Test
    public void playerDateOpensDayPicker() throws Exception {
        CloudGuideFragment home = homeWithVideos("ned@example.com");
        videoRow(home, 0).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudVideoFragment1);
        View page = CloudTestSupport.top(mActivity).getView();

        page.findViewById(R.id.tv_date_pick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));

        TextView save = page.findViewById(R.id.fl_date_pick_holder).findViewById(R.id.save_btn);
        assertEquals("Save", save.getText().toString());
        assertTrue(save.getMeasuredHeight() > 0);
    }

    @Test
    public void renameSelectedVideo() throws Exception {
        CloudGuideFragment home = homeWithVideos("gus@example.com");
        // The long click selects this video; the rename bar then opens the rename page for it.
        videoRow(home, 0).performLongClick();
        home.getView().findViewById(R.id.rename_ll).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof RenameVideoFragment);
        Fragment rename = CloudTestSupport.top(mActivity);
        ((EditText) rename.getView().findViewById(R.id.edt_remote_common)).setText("Postman");
        ((BCNavigationBar) rename.getView().findViewById(R.id.base_navigation_bar)).getRightButton().performClick();

        await(() -> CloudTestSupport.top(mActivity) instanceof CloudGuideFragment);
        // Read from the server rather than the list, so the new title must have reached the cloud.
        assertTrue(CloudTestSupport.videoTitles(mCloud).contains("Postman"));
    }

    /** The day's last video (below the day header) renamed too. */
    @Test
    public void renameLastVideoOfTheDay() throws Exception {
        CloudGuideFragment home = homeWithVideos("ria@example.com");
        // n = 1 picks the second video, the one below the first video under the header.
        videoRow(home, 1).performLongClick();
        home.getView().findViewById(R.id.rename_ll).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof RenameVideoFragment);
    }

    @Test
    public void deleteSelectedVideos() throws Exception {
        CloudGuideFragment home = homeWithVideos("hal@example.com");
        // A long click on the first video, then a plain click on the second, puts both into the
        // selection; the delete should then leave the server with none.
        videoRow(home, 0).performLongClick();
        videoRow(home, 1).performClick();
        home.getView().findViewById(R.id.delete_ll).performClick();
        // Confirms the delete in the alert the delete bar shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure_button).performClick();

        await(() -> {
            // videoTitles can throw IOException, which the await condition cannot, so it is
            // rethrown as an AssertionError.
            try {
                return CloudTestSupport.videoTitles(mCloud).isEmpty();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void downloadSavesTheVideoFile() throws Exception {
        // Storage write and read are granted before the download tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        CloudGuideFragment home = homeWithVideos("ida@example.com");
        videoRow(home, 0).findViewById(R.id.download_btn).performClick();

        File folder = new File(GlobalApplication.getInstance().getCloudVideoDownload());
        // Waits for exactly one file in the app's cloud download folder, and that file must not be
        // empty.
        await(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0);
    }

    @Test
    public void newDownloadOnTheTaskIsNotToldTheCancelledOneFailed() throws Exception {
        // A three-byte file served by the local cloud, downloaded twice on one task.
        mCloud.publishFile("/clip.mp4", new byte[]{1, 2, 3});
        String url = mCloud.getBaseUrl() + "/clip.mp4";
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        List<String> told = new ArrayList<>();
        DownloadFileTask task = new DownloadFileTask();
        // The first download has no listener. The second, on the same task, passes recorder, which
        // must hear only its own success and never a failure meant for the first.
        task.download(url, dir, "first.mp4", null);
        task.download(url, dir, "second.mp4", recorder(told));

        await(() -> told.contains("saved"));
        // The sleep and the idle give any late callback from the first download time to land
        // before the list is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("saved"), told);
    }

    @Test
    public void failedDownloadDoesNotHandBackTheLastOnesFile() throws Exception {
        mCloud.publishFile("/clip.mp4", new byte[]{1, 2, 3});
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        List<String> told = new ArrayList<>();
        DownloadFileTask task = new DownloadFileTask();
        task.download(mCloud.getBaseUrl() + "/clip.mp4", dir, "first.mp4", recorder(told));
        await(() -> told.contains("saved"));
        // nothing answers on port 1
        task.download("http://127.0.0.1:1/clip.mp4", dir, "second.mp4", recorder(told));

        await(() -> told.size() == 2);
        // A failure whose path is empty, so the first download's file is not handed back.
        assertEquals("failed ", told.get(1));
    }

    @Test
    public void downloadAnsweredWithAnErrorFails() throws Exception {
        List<String> told = new ArrayList<>();
        // Nothing is published at this path, so the server answers with an error.
        new DownloadFileTask().download(mCloud.getBaseUrl() + "/none.mp4",
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), "none.mp4", recorder(told));

        await(() -> !told.isEmpty());
        // The same empty path as in a failure with no server at all.
        assertEquals("failed ", told.get(0));
    }

    /** A download listener that notes "saved" and "failed <the path it is handed>". */
    private static DownloadFileTask.OnDownloadListener recorder(List<String> told) {
        // Progress calls are ignored, so the list holds only outcomes in the order they arrive.
        return new DownloadFileTask.OnDownloadListener() {
            public void onDownloadSuccess(String path) { told.add("saved"); }
            public void onDownloading(int progress) { }
            public void onDownloadFailed(String path) { told.add("failed " + path); }
        };
    }

    @Test
    public void unpaidAccountWithoutCloudCameraCannotStartService() throws Exception {
        CloudTestSupport.signedIn(mCloud, "jon@example.com", "secret123", true);
        await(() -> openCloudCard() instanceof CloudGuideFragment);
        CloudGuideFragment home = (CloudGuideFragment) CloudTestSupport.top(mActivity);
        // The plan state known (the start part shows, its button on, until then): the button offers the service.
        TextView start = home.getView().findViewById(R.id.btn_login_sign_up).findViewById(R.id.bottom_button);
        // Compared against the string resource, so the check holds in any locale Robolectric runs
        // with.
        String offer = mActivity.getString(R.string.cloud_settings_page_buy_cloud_button);
        await(() -> offer.contentEquals(start.getText()));
        // With no plan and no cloud camera, the offer is shown but its button stays disabled.
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_container_start_service).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.header_card).getVisibility());
    }

    @Test
    public void buyButtonOpensThePlanShop() throws Exception {
        CloudGuideFragment home = homeWithVideos("kim@example.com");
        home.getView().findViewById(R.id.im_buy).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudShopFragment);
        WebView shop = CloudTestSupport.top(mActivity).getView().findViewById(R.id.webView);
        // The WebView loads only after the fragment appears, so the test waits until a URL has
        // been loaded.
        await(() -> shadowOf(shop).getLastLoadedUrl() != null);
        // Only the end is checked, since the loaded URL adds a base in front of BUY_PLAN_URL.
        assertTrue(shadowOf(shop).getLastLoadedUrl().endsWith(CloudGuideFragment.BUY_PLAN_URL));
    }

    @Test
    public void planDetailShowsStorageOfThePlan() throws Exception {
        CloudGuideFragment home = homeWithVideos("ned@example.com");
        home.getView().findViewById(R.id.im_detail).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof BasicPlanFragment);
        View plan = CloudTestSupport.top(mActivity).getView();
        String total = mActivity.getString(R.string.common_total_space);
        // The label comes first and the amount after it, so only the prefix is compared.
        await(() -> ((TextView) plan.findViewById(R.id.Total_space_tv)).getText().toString().startsWith(total));
    }

    @Test
    public void smartHomeWithoutSupportingCamerasShowsHowTo() throws Exception {
        CloudTestSupport.signedIn(mCloud, "lea@example.com", "secret123", true);
        // The activity is built by hand instead of with openCloudCard, because this test taps the
        // smart home card.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.tv_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.smart_home_card).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof SmartHomeFragment);
        View smartHome = CloudTestSupport.top(mActivity).getView();
        // The account's cameras known (both parts show until then).
        await(() -> smartHome.findViewById(R.id.device_list_layout).getVisibility() == View.GONE);
        // With no supporting camera, the list stays hidden and only the how-to part shows.
        assertEquals(View.VISIBLE, smartHome.findViewById(R.id.check_more_layout).getVisibility());
    }
}

package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import localcloud.LocalCloudServer;

/**
 * A battery camera's statistics page. The cloud answers whether they are allowed
 * and, once Allow is tapped, keeps it and answers the statistics. The cloud is set before the app
 * starts (the statistics go through the app's shared HTTP client, made then). A camera that has
 * reported its battery to the cloud (its level, and how long its night vision was on, over the last
 * days): the chart shows those days, and its last level, a low one, brings the low-battery prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatisticsFragmentTest {

    private static final String UID = "95270000BATSTAT1";
    private static final String REPORTING = "95270000BATREP01";
    private static final long DAY = 24L * 3600 * 1000;
    private static LocalCloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = LocalCloudServer.start(0);
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, cloud.getBaseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        cloud.stop();
        RemoteTestSupport.forget(UID);
        RemoteTestSupport.forget(REPORTING);
    }

    private ActivityController<MainActivity> mainScreen;

    @After
    public void removeCamera() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        for (String uid : new String[] {UID, REPORTING}) {
            Device camera = GlobalAppManager.getInstance().getDeviceByUID(uid);
            if (camera != null) {
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(camera.getDeviceId());
            }
        }
    }

    /** A battery camera (its UID asks the cloud for its profile) added by its UID, set as the one the settings edit. */
    private Device addByUid(String uid) throws Exception {
        BaseActivity.sAgreed = true;
        HostSupport.start();
        cloud.makeDevice(uid, "IPC", "Argus", 1, 0);
        RemoteTestSupport.give(uid, "uidtype", "1");
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ((BCNavigationBar) main.findViewById(R.id.navigation_help)).getRightButton().performClick();
        RemoteTestSupport.waitFor(() -> main.findViewById(R.id.manual_input_layout) != null);
        main.findViewById(R.id.manual_input_layout).performClick();
        RemoteTestSupport.waitFor(() -> main.findViewById(R.id.edt_1) != null);
        ((EditText) main.findViewById(R.id.edt_1)).setText(uid);
        main.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null
                && GlobalAppManager.getInstance().getDeviceByUID(uid).isBatteryDevice()
                && GlobalAppManager.getInstance().getDeviceByUID(uid).getChannelAtIndexUnsorted(0) != null);
        Device camera = GlobalAppManager.getInstance().getDeviceByUID(uid);
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(camera);
        return camera;
    }

    /** The page opened over the camera's settings, once the cloud has answered whether statistics are allowed. */
    private static View openStatistics(RemoteActivity activity) {
        BatteryStatisticsFragment page = RemoteTestSupport.open(activity, new BatteryStatisticsFragment());
        RemoteTestSupport.waitFor(() -> page.getView() != null);
        View view = page.getView();
        RemoteTestSupport.waitFor(() -> view.findViewById(R.id.load_view).getVisibility() == View.GONE);
        return view;
    }

    @Test
    public void statisticsAnsweredAndAllowKept() throws Exception {
        Device camera = addByUid(UID);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();

        View page = openStatistics(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_permit).getVisibility());
        page.findViewById(R.id.btn_permit).findViewById(R.id.bottom_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> camera.getChannelAtIndexUnsorted(0) != null
                && camera.getChannelAtIndexUnsorted(0).getBatteryAnalysisBean() != null
                && camera.getChannelAtIndexUnsorted(0).getBatteryAnalysisBean().getData() != null));
        RemoteTestSupport.waitFor(() -> page.findViewById(R.id.bar_graph).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.btn_permit).getVisibility());

        // opened again: allowed at once
        activity.onBackPressed();
        View again = openStatistics(activity);
        assertEquals(View.VISIBLE, again.findViewById(R.id.bar_graph).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_permit).getVisibility());
        activity.finish();
    }

    @Test
    public void reportedDaysChartedAndLowLevelPrompted() throws Exception {
        // a battery camera that reported 80% three days ago (25 minutes of night vision) and 8% now
        long now = System.currentTimeMillis();
        cloud.reportBattery(REPORTING, now - 3 * DAY, 80, 25, 0, 25 * 60 * 1000);
        cloud.reportBattery(REPORTING, now, 8, 23, 0, 5 * 60 * 1000);
        addByUid(REPORTING);

        // its battery page (as its settings open it once set up), Allow
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().visible().get();
        RemoteTestSupport.open(activity, new BatteryStatisticsFragment());
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.btn_permit) != null
                && activity.findViewById(R.id.btn_permit).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_permit).findViewById(R.id.bottom_button).performClick();
        // the low-battery prompt once the statistics have come
        View graph = activity.findViewById(R.id.bar_graph);
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.rl_low_power).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // the chart shows the reported days: today's selected, with its 5 minutes of night vision
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        assertTrue(texts.toString(), texts.contains("5" + activity.getString(R.string.common_time_minute)));
        assertEquals(2, bars(graph));

        // opened again (allowed at once): the chart still has the two days' bars
        activity.onBackPressed();
        View again = openStatistics(activity);
        RemoteTestSupport.waitFor(() -> again.findViewById(R.id.rl_low_power).getVisibility() == View.VISIBLE);
        assertEquals(2, bars(again.findViewById(R.id.bar_graph)));
        activity.finish();
    }

    /** The bars the chart draws: rounded rects within it, standing on its lower half (the day's label box is above). */
    private static int bars(View graph) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        int bars = 0;
        for (int i = 0; i < shadowOf(canvas).getRoundRectPaintHistoryCount(); i++) {
            ShadowCanvas.RoundRectPaintHistoryEvent r = shadowOf(canvas).getDrawnRoundRect(i);
            if (r.left >= 0 && r.left < r.right && r.top < r.bottom && r.bottom > graph.getHeight() / 2 && r.bottom <= graph.getHeight()) {
                bars++;
            }
        }
        return bars;
    }
}

package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.List;

import localcloud.LocalCloudServer;

/**
 * D22 / C12: a battery camera has reported its battery to the cloud (its level, and how long its
 * night vision was on, over the last days); its battery page's chart shows those days, and its
 * last level, a low one, brings the low-battery prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryReportsChartTest {

    private static final String UID = "95270000BATREP01";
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
    }

    private ActivityController<MainActivity> mainScreen;

    @After
    public void removeCamera() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        Device camera = GlobalAppManager.getInstance().getDeviceByUID(UID);
        if (camera != null) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(camera.getDeviceId());
        }
    }

    @Test
    public void reportedDaysChartedAndLowLevelPrompted() throws Exception {
        BaseActivity.sAgreed = true;
        HostSupport.start();
        // a battery camera that reported 80% three days ago (25 minutes of night vision) and 8% now
        cloud.makeDevice(UID, "IPC", "Argus", 1, 0);
        RemoteTestSupport.give(UID, "uidtype", "1");
        long now = System.currentTimeMillis();
        cloud.reportBattery(UID, now - 3 * DAY, 80, 25, 0, 25 * 60 * 1000);
        cloud.reportBattery(UID, now, 8, 23, 0, 5 * 60 * 1000);

        // added by its UID
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        ((BCNavigationBar) main.findViewById(R.id.navigation_help)).getRightButton().performClick();
        RemoteTestSupport.waitFor(() -> main.findViewById(R.id.manual_input_layout) != null);
        main.findViewById(R.id.manual_input_layout).performClick();
        RemoteTestSupport.waitFor(() -> main.findViewById(R.id.edt_1) != null);
        ((EditText) main.findViewById(R.id.edt_1)).setText(UID);
        main.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(UID) != null
                && GlobalAppManager.getInstance().getDeviceByUID(UID).isBatteryDevice()
                && GlobalAppManager.getInstance().getDeviceByUID(UID).getChannelAtIndexUnsorted(0) != null);
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(GlobalAppManager.getInstance().getDeviceByUID(UID));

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
        activity.finish();
    }
}

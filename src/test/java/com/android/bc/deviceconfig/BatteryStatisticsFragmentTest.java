package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import localcloud.LocalCloudServer;

/**
 * D22 with C12: a battery camera's statistics page. The cloud answers whether they are allowed
 * and, once Allow is tapped, keeps it and answers the statistics. The cloud is set before the app
 * starts (the statistics go through the app's shared HTTP client, made then).
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatisticsFragmentTest {

    private static final String UID = "95270000BATSTAT1";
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
        BaseActivity.sAgreed = true;
        HostSupport.start();
        // a battery camera whose UID asks the cloud for its profile, added by its UID
        cloud.makeDevice(UID, "IPC", "Argus", 1, 0);
        RemoteTestSupport.give(UID, "uidtype", "1");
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
        Device camera = GlobalAppManager.getInstance().getDeviceByUID(UID);
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(camera);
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
}

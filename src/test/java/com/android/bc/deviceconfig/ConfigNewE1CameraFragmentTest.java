package com.android.bc.deviceconfig;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A wire-and-scan camera is first connected by cable (the guide page), then "connect" logs in
 * to it and adds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigNewE1CameraFragmentTest {

    private MainActivity mActivity;
    private ConfigNewE1CameraFragment mPage;

    /** The devices added go, with their threads. */
    @After
    public void tearDown() {
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
    }

    /**
     * Lets the login that adding started finish on the device's thread (bounded), then its answer
     * on the main looper, so that nothing of it runs on into a later test.
     */
    private static void finishLogin(Device device) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        device.post(done::countDown);
        assertTrue("the login did not finish", done.await(30, TimeUnit.SECONDS));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        Device camera = new Device();
        camera.setDeviceUid("95270000WIRED001");
        camera.setPassword("Secret123");
        camera.setLoginType(1);
        GlobalAppManager.getInstance().setEditDevice(camera);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        mPage = new ConfigNewE1CameraFragment();
        find(mActivity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(mPage);
        idle();
    }

    @Test
    public void cableGuideThenConnectAddsCamera() throws Exception {
        mPage.getView().findViewById(R.id.card_wire).performClick();
        idle();
        assertNotNull(find(mActivity.getSupportFragmentManager(), ConnectNewE1Fragment.class));

        mPage.getView().findViewById(R.id.card_connect).performClick();
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("95270000WIRED001") != null);
        Device added = GlobalAppManager.getInstance().getDeviceByUID("95270000WIRED001");
        finishLogin(added);
        assertNotNull(DBManager.getInstance().getDeviceInfoById(added.getDeviceId()));
    }
}

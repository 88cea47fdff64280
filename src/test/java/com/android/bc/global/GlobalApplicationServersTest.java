package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.pushmanager.MyFcmListenerService;
import com.android.bc.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import localcloud.LocalCloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the application settles with the vendor's servers (the local replacement, which the app's
 * client reaches from its start): the launch-time switches, the push server's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationServersTest {

    private static LocalCloudServer sCloud;

    @BeforeClass
    public static void startCloud() throws IOException {
        sCloud = LocalCloudServer.start(0);
        sCloud.publishFile("/wp-content/assets/app/variable-status/Event.json", ("{\"ReolinkCapture\":{\"isGivePrize\":true},"
                + "\"ProductRegistration\":{\"isRemindOldUser\":false,\"UiVersion\":2,\"isPurchasePlatformOptional\":true},"
                + "\"OtherInfo\":{\"isSendDevices\":false}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, sCloud.getBaseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        sCloud.stop();
    }

    @Before
    @After
    public void removeDevices() {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** The start reads the vendor's switches (capture sales, optional purchase platform). */
    @Test
    public void launchSwitchesAreReadAtStart() {
        GlobalApplication app = GlobalApplication.getInstance();

        CloudTestSupport.await(app::isCaptureSalesOn);
        assertTrue(app.isPlatformOptional());
    }

    private static String listenedDevices(String listener) throws IOException {
        Request request = new Request.Builder().url(sCloud.getBaseUrl() + "/listeners/" + listener + "/devices").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * A device of the app that the push server lists for this phone takes the server's secret;
     * one the app no longer has is removed from the server.
     */
    @Test
    public void pushServerDevicesAreSyncedWithTheApp() throws Exception {
        // the phone's push client id, as an earlier run of the app left it
        String phone = "0123456789ABCDEF0123456789ABCDEF";
        Utility.getBCSharedPreferences(GlobalApplication.getInstance()).edit()
                .putString("SHARE_PUSH_CLIENT_ID_VER2_CONTENT", phone).commit();
        sCloud.addPushDevice(phone, "95270000SYNCKEPT", "secret-1");
        sCloud.addPushDevice(phone, "95270000SYNCGONE", "secret-2");
        Device device = new Device();
        device.setDeviceUid("95270000SYNCKEPT");
        device.setIsPushOn(true);
        device.getDBDeviceInfo().setPushType(1); // HTTP push, as the device reported it
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("fcm-token-c8");

        // nothing in the app calls it: run as written
        Method sync = GlobalApplication.class.getDeclaredMethod("syncHttpPushSecretCodeWithServer");
        sync.setAccessible(true);
        sync.invoke(GlobalApplication.getInstance());

        assertEquals("secret-1", DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getPushSecretKey());
        String devices = listenedDevices(phone);
        assertTrue(devices.contains("95270000SYNCKEPT"));
        assertFalse(devices.contains("95270000SYNCGONE"));
    }
}

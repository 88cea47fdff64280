package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localcloud.LocalCloudServer;

/**
 * The settings page's push switch. On: the camera registers this phone with
 * the push server (the local cloud, set before the app starts: its HTTP client is made then); off:
 * the app removes it there. Each ends with the switch showing the new state.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsPushTest {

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
    }

    /** The push switch of the settings list, once the list is loaded and laid out (null until then). */
    private static ImageView pushSwitch(RemoteActivity activity) {
        View list = RemoteTestSupport.home(activity).getView().findViewById(R.id.remote_setting_ipc_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewById(R.id.im_remote_toggle);
    }

    /** The switch's art once it can be tapped again (the change done), else 0. */
    private static int switchArt(RemoteActivity activity) {
        ImageView toggle = pushSwitch(activity);
        return toggle.isEnabled() ? shadowOf(toggle.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void pushSwitchRegistersAndRemovesThisPhone() throws Exception {
        HostSupport.start(); // FCM's new token reaches the app
        // the phone's push client id, as an earlier run of the app left it
        String phone = "0123456789ABCDEF0123456789ABCDEF";
        Utility.getBCSharedPreferences(GlobalApplication.getInstance()).edit()
                .putString("SHARE_PUSH_CLIENT_ID_VER2_CONTENT", phone).commit();
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "push");
        Device camera = RemoteTestSupport.openCamera();
        camera.setPassword("secret12"); // set up already: not the default password
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        String listener = "/listeners/" + phone;

        RemoteTestSupport.waitFor(() -> pushSwitch(activity) != null);
        pushSwitch(activity).performClick();
        RemoteTestSupport.waitFor(() -> camera.getIsPushOn() && switchArt(activity) == R.drawable.switch_on);
        assertEquals(R.drawable.switch_on, switchArt(activity));
        assertEquals(RemoteTestSupport.CAMERA, CloudTestSupport.get(cloud, listener).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("devices").get(0).getAsJsonObject().get("uid").getAsString());

        pushSwitch(activity).performClick();
        RemoteTestSupport.waitFor(() -> !camera.getIsPushOn() && switchArt(activity) == R.drawable.switch_off);
        assertEquals(R.drawable.switch_off, switchArt(activity));
        assertEquals(0, CloudTestSupport.get(cloud, listener).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("devices").size());
        activity.finish();
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }
}

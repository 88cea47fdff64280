package com.android.bc.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.bc.PlayerActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test host for the player jobs: a saved camera that the SDK stand-in has opened (logged in), and
 * the player opened for it the way BaseActivity.gotoPlayerActivity(channel) opens it.
 */
public final class PlayerTestSupport {

    /** The player openPlayer started last, until closePlayer ends it. */
    private static ActivityController<PlayerActivity> sPlayer;

    private PlayerTestSupport() {
    }

    /** The phone is on Wi-Fi (the host's default is mobile data, which holds live view back). */
    public static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A saved camera (a recorder with several channels) logged in; it reports the abilities given. */
    public static Device loggedInDevice(String uid, int channelCount, String... abilities) {
        onWifi();
        // The device list is a singleton that outlives a test: earlier tests' cameras are removed.
        for (Device old : DeviceManager.getInstance().getOriginDeviceList()) {
            DeviceManager.getInstance().removeDevice(old.getDeviceId());
        }
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Camera " + uid.substring(uid.length() - 2));
        device.setUserName("admin");
        // A changed password: a camera still on its default password shows the setup wizard.
        device.setPassword("Secret-42");
        System.setProperty("bc.sdk.device.channels." + uid, String.valueOf(channelCount));
        System.setProperty("bc.sdk.device.type." + uid, channelCount > 1 ? "NVR" : "IPC");
        System.setProperty("bc.sdk.device.abilities." + uid, String.join(",", abilities));
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());
        RemoteTestSupport.waitFor(device.getDeviceAbilityInfo()::getIsEverHaveAbility);
        return device;
    }

    /** The intent BaseActivity.gotoPlayerActivity(channel) starts the player with. */
    public static Intent playerIntent(Channel channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", new int[]{channel.getChannelId()});
        return intent;
    }

    /** The intent BaseActivity.gotoPlayerActivity(device) starts the player with (all channels). */
    public static Intent playerIntent(Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", device.getDeviceId());
        return intent;
    }

    /** The live view opened, the camera's video arrives: the cell leaves "opening" for playing. */
    public static void cameraSendsVideo(Channel channel, Device device) {
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getPreviewStatus() == Channel.PREVIEW_STATUS_OPEN_SUCCESS));
        settle(device);
    }

    public static PlayerActivity openPlayer(Intent intent, Device device) {
        sPlayer = Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible();
        settle(device);
        return sPlayer.get();
    }

    /** The player goes, and with it its listeners and receivers (call in the test's @After). */
    public static void closePlayer() {
        if (sPlayer != null) {
            sPlayer.pause().stop().destroy();
            sPlayer = null;
        }
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("bc.sdk.device."))
                .forEach(System::clearProperty);
    }

    public static BCPlayerFragment playerFragment(PlayerActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BCPlayerFragment) {
                return (BCPlayerFragment) fragment;
            }
        }
        throw new AssertionError("no player fragment");
    }

    /** Lets the main looper and the device's own thread run what the code posted to them. */
    public static void settle(Device device) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            CountDownLatch latch = new CountDownLatch(1);
            device.post(latch::countDown);
            try {
                assertTrue("the device's thread did not run", latch.await(30, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

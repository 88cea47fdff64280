package com.android.bc.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.bc.PlayerActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.bc.greendao.DBDeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test host for the player jobs: a saved camera that the SDK stand-in has opened (logged in), and
 * the player opened for it the way BaseActivity.gotoPlayerActivity(channel) opens it.
 */
public final class PlayerTestSupport {

    private PlayerTestSupport() {
    }

    public static Device loggedInDevice(String uid, int channelCount) {
        Device device = new Device();
        device.setDBDeviceInfo(new DBDeviceInfo());
        device.setDeviceUid(uid);
        device.setDeviceName("Camera " + uid.substring(uid.length() - 2));
        device.setChannelCount(channelCount);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());
        shadowOf(Looper.getMainLooper()).idle();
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

    public static PlayerActivity openPlayer(Intent intent, Device device) {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible().get();
        settle(device);
        return activity;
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
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

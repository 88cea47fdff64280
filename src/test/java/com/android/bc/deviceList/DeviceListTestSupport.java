package com.android.bc.deviceList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;

import java.time.Duration;
import java.util.ArrayList;

/** The device list tests' common steps: a logged-in device, the list laid out, a command awaited. */
final class DeviceListTestSupport {

    private DeviceListTestSupport() {
    }

    /** A device added and logged in as the app does; it reports its abilities (the SDK stand-in reports none). */
    static Device addOpenDevice(String uid, String name, String type, int channels) {
        BaseActivity.sAgreed = true;
        clear();
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword("");
        device.setDeviceType(type);
        device.setChannelCount(channels);
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        idle();
        device.setHasAbilityData(true);
        return device;
    }

    static void clear() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lays the list out and returns the first visible view with that id in its rows. */
    static View visibleInRows(RecyclerView list, int height, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /** Taps the view, then waits until the app listens for the camera's answer to the command. */
    static void tapAndAwait(View view, BC_CMD_E cmd) throws InterruptedException {
        assertNotNull("no such button in the list", view);
        view.performClick();
        awaitSent(cmd);
    }

    static void awaitSent(BC_CMD_E cmd) throws InterruptedException {
        for (int i = 0; i < 100 && UIHandler.getInstance().checkCallbackNumber(cmd) == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("the command was not sent: " + cmd, UIHandler.getInstance().checkCallbackNumber(cmd) > 0);
    }
}

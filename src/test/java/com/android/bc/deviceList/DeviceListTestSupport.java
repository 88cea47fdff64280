/*
 * Shared helpers for the device list tests. addOpenDevice describes a camera through
 * bc.sdk.device.* system properties keyed by UID, registers it with DeviceManager and
 * GlobalAppManager, and logs it in. clear undoes both registrations and the properties, and idle
 * moves the paused main looper forward. visibleInRows forces a RecyclerView layout and searches
 * its rows. Both managers are reached through getInstance, so tests call clear (directly or
 * through addOpenDevice) to keep devices from leaking between tests.
 */
package com.android.bc.deviceList;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import java.time.Duration;
import java.util.ArrayList;

/** The device list tests' common steps: a logged-in device, the list laid out, a command awaited. */
final class DeviceListTestSupport {

    private DeviceListTestSupport() {
    }

    /** A device added and logged in as the app does; the camera reports its type, channels and abilities. */
    static Device addOpenDevice(String uid, String name, String type, int channels, String... abilities) {
        BaseActivity.sAgreed = true;
        // Because it clears first, the new device is the only one left registered, and a second
        // call drops the first device.
        clear();
        System.setProperty("bc.sdk.device.type." + uid, type);
        System.setProperty("bc.sdk.device.channels." + uid, String.valueOf(channels));
        // The abilities are joined with commas, so ("push", "rF") becomes "push,rF".
        System.setProperty("bc.sdk.device.abilities." + uid, String.join(",", abilities));
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassword("");
        // The device is registered with the SDK and then the app list, and it is opened only after
        // its properties are set.
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        RemoteTestSupport.waitFor(device::isHasAbilityData);
        return device;
    }

    static void clear() {
        // The loop walks a copy, since removing a device changes the list being walked.
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        // Whatever DeviceManager still holds after the app-level removal is removed from it
        // directly.
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
        // Only keys with the bc.sdk.device. prefix are cleared, so other system properties
        // survive.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("bc.sdk.device."))
                .forEach(System::clearProperty);
    }

    static void idle() {
        // Advances the paused main looper by 600 ms, running every task due in that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lays the list out and returns the first visible view with that id in its rows. */
    static View visibleInRows(RecyclerView list, int height, int id) {
        // The list is measured at exactly 720 px by height and laid out so its adapter binds rows,
        // and only rows that fit in that height exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Matches that are GONE or INVISIBLE are skipped, and null is returned when no row
            // holds a visible one.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }
}

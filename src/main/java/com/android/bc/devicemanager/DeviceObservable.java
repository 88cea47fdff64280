/*
 * Wraps one Device as a java.util.Observable and broadcasts three kinds of change to its
 * observers. Each trigger sends a Bundle whose DEVICE_CHANGE_KEY entry names the change, and
 * DeviceObserver reads that key back to choose the matching typed callback.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

public class DeviceObservable extends Observable {
    public static final String DEVICE_CHANGE_KEY = "DEVICE_CHANGE_KEY";

    public static final String DEVICE_ABILITY_CHANGED = "DEVICE_ABILITY_CHANGED";
    public static final String DEVICE_LOGIN_STATE_CHANGED = "DEVICE_LOGIN_STATE_CHANGED";
    public static final String DEVICE_CAMERA_STATE_CHANGED = "DEVICE_CAMERA_STATE_CHANGED";

    private Device mDevice;

    public DeviceObservable(Device device) {
        mDevice = device;
    }

    @Override
    public boolean hasChanged() {
        return true;
    }

    // java.util.Observable reads its own changed flag, not hasChanged(), so it is set here.
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Package-private, so only code in this package can fire these notifications; each call builds
     * a fresh Bundle and sends it to every registered observer.
     */
    void deviceAbilityChanged() {
        Bundle data = new Bundle();
        data.putString(DEVICE_CHANGE_KEY, DEVICE_ABILITY_CHANGED);
        this.notifyObservers(data);
    }

    void deviceLoginStateChanged() {
        Bundle data = new Bundle();
        data.putString(DEVICE_CHANGE_KEY, DEVICE_LOGIN_STATE_CHANGED);
        this.notifyObservers(data);
    }

    void deviceCameraStateChanged() {
        Bundle data = new Bundle();
        data.putString(DEVICE_CHANGE_KEY, DEVICE_CAMERA_STATE_CHANGED);
        this.notifyObservers(data);
    }

    /**
     * Observers get both the raw Observable update and one typed callback per change kind;
     * DeviceObserver supplies the update part.
     */
    public interface IObserver extends Observer {
        void deviceAbilityChanged(Device device);

        void deviceLoginStateChanged(Device device);

        void deviceCameraStateChanged(Device device);
    }
}

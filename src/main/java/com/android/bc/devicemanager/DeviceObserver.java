/*
 * Turns the Bundle-based notifications of DeviceObservable into calls to the typed IObserver
 * callbacks, leaving those callbacks to subclasses.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.util.Log;

import java.util.Observable;

public abstract class DeviceObserver implements DeviceObservable.IObserver {
    private final static String TAG = "DeviceObserver";

    @Override
    public void update(Observable observable, Object data) {
        // Expects to be registered only on a DeviceObservable and to receive Bundle data; other
        // types fail these casts. A null observable, device, bundle or key ends the update with no
        // callback.
        DeviceObservable obs = (DeviceObservable) observable;
        if (obs == null) {
            return;
        }

        Device device = obs.getDevice();
        if (device == null) {
            return;
        }

        Bundle bundle = (Bundle) data;
        if (bundle == null) {
            return;
        }

        String key = bundle.getString(DeviceObservable.DEVICE_CHANGE_KEY);
        if (key == null) {
            return;
        }

        if (DeviceObservable.DEVICE_ABILITY_CHANGED.equals(key)) {
            deviceAbilityChanged(device);
        }
        else if (DeviceObservable.DEVICE_LOGIN_STATE_CHANGED.equals(key)) {
            deviceLoginStateChanged(device);
        }
        else if (DeviceObservable.DEVICE_CAMERA_STATE_CHANGED.equals(key)) {
            deviceCameraStateChanged(device);
        }
        else{
            // A key that matches none of the three constants is logged and no callback runs.
            Log.e(TAG, "(update) --- error key value");
        }
    }
}

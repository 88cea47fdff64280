/*
 * Builds a help-page URL for each of three Wi-Fi setup failure reasons by formatting the device's
 * model into a fixed query string that also carries the reason. The URL is built locally with no
 * network call. The model comes from the device's profile info and falls back to "default". Each
 * URL is logged before it is returned.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.devicemanager.Device;

public class WifiHelpUrlUtil {
    private static final String TAG = "WifiHelpUrlUtil";
    public static String getScanFailedHelpWebUrl(Device device) {
        String url;
        String deviceModel = getDeviceModel(device);
        // The model replaces %s as is; a device with no profile gets "default" in the model
        // parameter.
        url = String.format("https://cdn.vendor.example/wp-content/assets/app/variable-status/scanhelp.html?reason=scan_failed&model=%s", deviceModel);
        Log.d(TAG, "getScanFailedHelpWebUrl: url ="+url);
        return url;
    }

    public static String getConnectRouterFailedHelpWebUrl(Device device) {
        String url;
        String deviceModel = getDeviceModel(device);
        url = String.format("https://cdn.vendor.example/wp-content/assets/app/variable-status/scanhelp.html?reason=connection_router_failed&model=%s", deviceModel);
        Log.d(TAG, "getConnectRouterFailedHelpWebUrl: url = "+url);
        return url;
    }

    public static String getConnectCameraFailedHelpWebUrl(Device device) {
        String url;
        String deviceModel = getDeviceModel(device);
        url = String.format("https://cdn.vendor.example/wp-content/assets/app/variable-status/scanhelp.html?reason=connection_camera_failed&model=%s", deviceModel);
        Log.d(TAG, "getConnectCameraFailedHelpWebUrl: url = "+url);
        return url;
    }

    /**
     * The device must be non-null. "default" is used when the profile bean is null or its model is
     * null or empty, so the result is never empty.
     */
    private static String getDeviceModel(Device device){
        String deviceModel = "default";
        ProfileDeviceInfoBean bean = device.getProfileDeviceInfo();
        if (bean != null && !TextUtils.isEmpty(bean.getModel())){
            deviceModel = bean.getModel();
        }
        return deviceModel;
    }
}

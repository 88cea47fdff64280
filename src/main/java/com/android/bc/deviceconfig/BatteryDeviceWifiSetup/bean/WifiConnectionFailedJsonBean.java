package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import java.util.List;

/**
 * Help page urls for failed Wi-Fi setups (wifi_config_help_all_url.json), one list per kind of
 * failure, each entry a device model ("all" for every model) and its url.
 */
public class WifiConnectionFailedJsonBean {

    private List<TypeAndUrls> scanFailedList;
    private List<TypeAndUrls> connectionRouterFailedList;
    private List<TypeAndUrls> connectionCameraFailedList;

    public List<TypeAndUrls> getScanFailedList() {
        return scanFailedList;
    }

    public List<TypeAndUrls> getConnectionRouterFailedList() {
        return connectionRouterFailedList;
    }

    public List<TypeAndUrls> getConnectionCameraFailedList() {
        return connectionCameraFailedList;
    }

    public static class TypeAndUrls {
        public String type;
        public String url;
    }
}

/*
 * Fetches a JSON document of Wi-Fi setup help links over HTTP and picks a link per device model
 * for three failure kinds: scanning, joining the router and connecting to the camera. getInstance
 * lazily creates one shared instance. getData sends an asynchronous GetRequest, and its success
 * callback hands the body to getModelFromJson, which fills the three TypeAndUrls lists. The three
 * getters then search those lists, so they return null until a response has been parsed. clear
 * cancels any pending request and drops the shared instance, so the next getInstance starts with
 * empty lists.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Parsed results are written into whatever instance mSingleton refers to when the response
 * arrives, not necessarily the instance that sent the request.
 */
public class WifiConnectionFailedJsonBeanUtil {

    private static WifiConnectionFailedJsonBeanUtil mSingleton = null;

    /**
     * Each list stays null until a parse succeeds, and is replaced as a whole on each later
     * successful parse.
     */
    List<WifiConnectionFailedJsonBean.TypeAndUrls> scanFailedList;
    List<WifiConnectionFailedJsonBean.TypeAndUrls> connectionRouterFailedList;
    List<WifiConnectionFailedJsonBean.TypeAndUrls> connectionCameraFailedList;

    private GetRequest mGetRequest;

    /**
     * Uses double-checked locking, so the class lock is only taken while the instance is still
     * null.
     */
    public static WifiConnectionFailedJsonBeanUtil getInstance() {
        if (null == mSingleton){
            synchronized (WifiConnectionFailedJsonBeanUtil.class){
                if (null == mSingleton){
                    mSingleton = new WifiConnectionFailedJsonBeanUtil();
                }
            }
        }
        return mSingleton;
    }


    /**
     * DeviceModel must be non-null because equals is called on it. Example: for entries [all→A,
     * X→B], model X first records A from the "all" entry, then matches X, returns B and stops;
     * model Y returns A; with no "all" entry and no match the result is null.
     */
    public String getScanFailedHelpWebUrl(String DeviceModel) {
        if (scanFailedList == null || scanFailedList.size() == 0) {
            return null;
        }

        // an exact model match wins; the "all" entry is the fallback
        String url = null;
        for (WifiConnectionFailedJsonBean.TypeAndUrls p: scanFailedList){
            if (DeviceModel.equals(p.type)){
                url = p.url;
                break;
            }
            if (p.type.equals("all")) {
                url = p.url;
            }
        }
        return url;
    }

    /**
     * Same lookup as the scan getter, run against the router-failure list.
     */
    public String getConnectRouterFailedHelpWebUrl(String DeviceModel) {
        if (connectionRouterFailedList == null || connectionRouterFailedList.size() == 0) {
            return null;
        }

        // an exact model match wins; the "all" entry is the fallback
        String url = null;
        for (WifiConnectionFailedJsonBean.TypeAndUrls p: connectionRouterFailedList){
            if (DeviceModel.equals(p.type)){
                url = p.url;
                break;
            }
            if (p.type.equals("all")) {
                url = p.url;
            }
        }
        return url;
    }

    /**
     * Same lookup again, run against the camera-failure list.
     */
    public String getConnectCameraFailedHelpWebUrl(String DeviceModel) {
        if (connectionCameraFailedList == null || connectionCameraFailedList.size() == 0) {
            return null;
        }

        // an exact model match wins; the "all" entry is the fallback
        String url = null;
        for (WifiConnectionFailedJsonBean.TypeAndUrls p: connectionCameraFailedList){
            if (DeviceModel.equals(p.type)){
                url = p.url;
                break;
            }
            if (p.type.equals("all")) {
                url = p.url;
            }
        }
        return url;
    }

    /**
     * The lists are not cleared here; they are simply left behind with the dropped instance.
     */
    public void clear() {
        cancelTask();
        mSingleton = null;
    }

    /**
     * The request object is built once and reused, so each call resends the same fixed GET with no
     * parameters or headers. A rejected request only logs, and the lists keep their previous
     * contents.
     */
    public void getData() {
        if (mGetRequest == null) {
            mGetRequest = new GetRequest() {
                @Override
                protected String getUrl(){
                    return "https://cdn.vendor.example/wp-content/assets/app/variable-status/wifi_config_help_all_url.json";
                }

                @Override
                protected BaseRequest.Delegate getDelegate() {
                    return new Delegate() {
                        @Override
                        public void onConfirm(String result) {
                            Log.d(this.getClass().toString(), "getData onConfirm: json = " + result);
                            getModelFromJson(result);
                        }

                        @Override
                        public void onReject(int errorCode, String errorMessage) {
                            Log.d(this.getClass().toString(), "getData onReject: ");
                        }
                    };
                }

                @Override
                protected Map<String, String> getParamsMap() {
                    return null;
                }

                @Override
                protected Map<String, String> getHeadersMap() {
                    return null;
                }
            };
        }
        mGetRequest.sendRequestAsync();
    }

    private void cancelTask() {
        if (mGetRequest != null) {
            mGetRequest.cancelTask();
        }
    }

    /**
     * On a parse exception the method returns and leaves the existing lists untouched. Gson yields
     * null for empty input, and the null check below skips that case as well.
     */
    private void getModelFromJson(String json) {
        Gson gson = new Gson();
        WifiConnectionFailedJsonBean helpWebsUrls;
        try {
            helpWebsUrls = gson.fromJson(json, new TypeToken<WifiConnectionFailedJsonBean>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // If clear has nulled the singleton before the response arrives, the parsed data is
        // discarded.
        if (mSingleton != null && helpWebsUrls != null) {
            mSingleton.scanFailedList = helpWebsUrls.getScanFailedList();
            mSingleton.connectionRouterFailedList = helpWebsUrls.getConnectionRouterFailedList();
            mSingleton.connectionCameraFailedList =helpWebsUrls.getConnectionCameraFailedList();
        }
    }
}

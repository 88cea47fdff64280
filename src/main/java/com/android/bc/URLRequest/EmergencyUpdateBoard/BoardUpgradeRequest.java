/*
 * Builds a GET request whose parameters hold a device uid and a firmware version. request stores
 * the delegate and calls sendRequestAsync, and the overridden hooks supply the URL, the parameters
 * and that delegate.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BoardUpgradeRequest extends GetRequest {
    private static final String TAG = BoardUpgradeRequest.class.getSimpleName();
    private static final String URL = "https://api.vendor.example/v1.0/roms/specific-rules/existents";

    private static final String UID = "uid";
    private static final String VERSION = "version";

    private Delegate mDelegate;
    private final String uid;
    private final String version;

    private Call mGetForceUpdateCall;

    public BoardUpgradeRequest(String uid,String version) {
        // The uid is upper-cased once here, so "ab12" is sent as "AB12". A null uid throws
        // NullPointerException.
        this.uid = uid.toUpperCase();
        this.version = version;
    }

    public void request(Delegate param) {
        // With a null delegate nothing is sent, and mDelegate keeps its earlier value.
        if (param != null) {
            mDelegate = param;
            sendRequestAsync();
        }
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put(UID, uid);
        params.put(VERSION, version);
        return params;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // Supplies no headers map, unlike the requests here that call getHeaderWithToken.
        return null;
    }

    @Override
    protected String getUrl() {
        return URL;
    }
}

/*
 * Posts a JSON body holding the uid, the source and target versions and a date number, sent to a
 * reports path that ends in a slash. The smart-upgrade variant adds count and type and uses the
 * same path without the slash. All fields are set in the constructor. The hooks supply the body,
 * the URL and the delegate, and no headers map.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * @Description: 上报升级成功
 */

public class ReportUpdateSuccessRequest extends PostJsonRequest {
    private static final String URL_REQUEST = "https://api.vendor.example/v1.0/roms/upgrades/reports/";

    private final String uid;
    private final String sourceVersion;
    private final String targetVersion;
    private final long date;

    private Delegate delegate;

    public ReportUpdateSuccessRequest(String uid, String sourceVersion,
                                      String targetVersion, long date,
                                      Delegate delegate) {
        this.uid = uid;
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
        this.date = date;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("sourceVersion", sourceVersion);
        jsonObject.addProperty("targetVersion", targetVersion);
        // The long date is written as a JSON number, so 42 is sent as "date":42.
        jsonObject.addProperty("date", date);

        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return URL_REQUEST;
    }

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

}

/*
 * Posts one JSON object describing a device upgrade: the uid, the source and target versions, a
 * date number, a count flag and a type string. All values are fixed at construction, so getJson
 * builds the same body each time it is called. No headers map is supplied.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class ReportSmartUpgradeSuccessRequest extends PostJsonRequest{
    private static final String URL_REQUEST = "https://api.vendor.example/v1.0/roms/upgrades/reports";

    private final String uid;
    private final String sourceVersion;
    private final String targetVersion;
    private final long date;
    private final boolean count;
    private final String type;

    /**
     * The delegate is not final, but only the constructor assigns it.
     */
    private Delegate delegate;

    public ReportSmartUpgradeSuccessRequest(String uid, String sourceVersion,
                                            String targetVersion, long date,
                                            boolean count, String type,
                                            Delegate delegate){
        this.uid = uid;
        this.sourceVersion = sourceVersion;
        this.targetVersion = targetVersion;
        this.date = date;
        this.count = count;
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("uid", uid);
        jsonObject.addProperty("sourceVersion", sourceVersion);
        jsonObject.addProperty("targetVersion", targetVersion);
        // The date is written as a JSON number and count as a JSON true or false, not as strings.
        jsonObject.addProperty("date", date);
        jsonObject.addProperty("count", count);
        jsonObject.addProperty("type", type);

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

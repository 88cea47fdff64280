/*
 * Sends a PATCH carrying a device's smart-home settings. The constructor stores the delegate, the
 * device uid, the enabled flag and a features array. getJson builds the body from them, getUrl
 * puts the uid into the path, and the headers carry the account token.
 */
package com.android.bc.account.view;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class SetSmartHomeRequest extends PatchJsonRequest {

    private BaseRequest.Delegate mDelegate;
    private boolean enable;
    private int [] smartHomeFeatures;
    private String deviceUid;

    /**
     * smartHomeFeatures needs at least two entries, since the body reads indexes 0 and 1.
     */
    public SetSmartHomeRequest(Delegate delegate, String uid, boolean enable, int[] smartHomeFeatures) {
        this.enable = enable;
        this.smartHomeFeatures = smartHomeFeatures;
        this.deviceUid = uid;
        this.mDelegate = delegate;
    }

    @Override
    protected String getJson() {
        // Starts empty, so a short or null features array, which throws inside the try and is
        // caught, yields an empty body.
        String jsonString = "";
        try {
            JsonObject googleHomeFeatureJsonObject = new JsonObject();
            googleHomeFeatureJsonObject.addProperty("features", smartHomeFeatures[0]);
            JsonObject amazonAlexaFeatureJsonObject = new JsonObject();
            amazonAlexaFeatureJsonObject.addProperty("features", smartHomeFeatures[1]);
            // Example: enable true with features {3, 5} gives an object with "enabled": true and
            // two nested objects holding "features": 3 and "features": 5.
            JsonObject sendSmartHomeJson = new JsonObject();
            sendSmartHomeJson.addProperty("enabled", enable);
            sendSmartHomeJson.add("googleHome", googleHomeFeatureJsonObject);
            sendSmartHomeJson.add("amazonAlexa", amazonAlexaFeatureJsonObject);
            jsonString = sendSmartHomeJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        // The uid is added to the path as given, with no encoding.
        return "https://apis.vendor.example/v1.0/devices/" + deviceUid + "/features/";
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }
}

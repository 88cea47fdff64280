/*
 * Asks a fixed OAuth2 authorization endpoint for a device_code response, sending a JSON body built
 * from the device uid along with token headers. The three-argument constructor can add an option
 * that disables cloud storage; the two-argument one leaves noCloud false.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class DeviceAuthRequest extends PostJsonRequest
{
    public static final int DEVICE_BIND_BY_OTHER_USER_IN_CLOUD = 12306;

    private String deviceUid;
    private BaseRequest.Delegate delegate;

    private boolean noCloud;

    public DeviceAuthRequest(String deviceUid, Delegate delegate)
    {
        this.deviceUid = deviceUid;
        this.delegate = delegate;
    }

    public DeviceAuthRequest(String deviceUid, Delegate delegate, boolean noCloud)
    {
        this.deviceUid = deviceUid;
        this.delegate = delegate;
        this.noCloud = noCloud;
    }

    @Override
    protected String getJson()
    {
        JsonObject param = new JsonObject();
        /* Use deviceUID to generate 24 bytes clientID */
        StringBuilder builder = new StringBuilder(deviceUid);
        // The uid is right-padded with '0' to at least 24 characters, and a longer uid is kept
        // whole. A 20-character uid gets four zeros appended.
        while(builder.length()<24)
        {
            builder.append('0');
        }

        param.addProperty("clientId",builder.toString());
        param.addProperty("responseType", "device_code");
        // The options object is added only when noCloud is true.
        if(noCloud)
        {
            JsonObject optionJson = new JsonObject();
            optionJson.addProperty("enable_cloud_storage", false);
            param.add("options", optionJson);
        }
        return param.toString();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/oauth2/authorization/";
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }
}

/*
 * Posts one device uid to a fixed storage-subscription devices endpoint through the
 * PostFormRequest base, which reads the URL, parameters, headers and delegate from the overrides
 * below. Headers come from the inherited token helper. The JSON content-type flag is switched on
 * once, in the constructor.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PostFormRequest;

import java.util.HashMap;
import java.util.Map;

public class AddDeviceToCloudPlanRequest extends PostFormRequest
{
    private static final String REQUEST_URL = "https://apis.vendor.example/v1.0/users/@me/storage-subscription/devices/";
    private String uid;
    private Delegate delegate;

    public AddDeviceToCloudPlanRequest(String uid, Delegate delegate)
    {
        this.uid = uid;
        this.delegate = delegate;
        setContentTypeJson(true);
    }

    @Override
    protected HashMap<String, String> getParamsMap()
    {
        HashMap<String, String> param = new HashMap<>();
        // The uid is the only entry; a null uid is stored as a null value, since HashMap allows
        // it.
        param.put("uid", uid);
        return param;
    }

    @Override
    protected String getUrl()
    {
        return REQUEST_URL;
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

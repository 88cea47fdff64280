/*
 * Removes one device from the storage subscription by sending a delete to a path ending in the
 * device uid. The request carries token headers.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.DeleteJsonRequest;

import java.util.Map;

public class RemoveDeviceFromVideoPlanRequest extends DeleteJsonRequest
{
    private Delegate delegate;
    private String deviceUID;

    public RemoveDeviceFromVideoPlanRequest(Delegate delegate, String deviceUID)
    {
        this.delegate = delegate;
        this.deviceUID = deviceUID;
    }

    @Override
    protected String getJson()
    {
        // A null body, because the device is identified only by the URL.
        return null;
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/storage/subscription/devices/" + deviceUID;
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

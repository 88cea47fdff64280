/*
 * Deletes one device by sending a delete to a path ending in its uid, with token headers and a
 * null JSON body. The outcome goes to the delegate given at construction.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.DeleteJsonRequest;

import java.util.Map;

public class DeleteDeviceRequest extends DeleteJsonRequest
{
    private Delegate delegate;
    private String deviceUID;

    public DeleteDeviceRequest(Delegate delegate, String deviceUID)
    {
        this.delegate = delegate;
        this.deviceUID = deviceUID;
    }

    @Override
    protected String getJson()
    {
        return null;
    }

    @Override
    protected String getUrl()
    {
        // A null uid becomes the literal text null in the path.
        return "https://apis.vendor.example/v1.0/devices/" + deviceUID;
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

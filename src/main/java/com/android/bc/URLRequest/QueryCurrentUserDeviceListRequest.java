/*
 * Requests the devices endpoint with the token headers from getHeaderWithToken. It gives null as
 * its parameters map, and getDelegate returns the delegate passed to the constructor.
 */
package com.android.bc.URLRequest;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class QueryCurrentUserDeviceListRequest extends GetRequest
{
    private Delegate mDelegate;
    public QueryCurrentUserDeviceListRequest(Delegate delegate)
    {
        this.mDelegate = delegate;
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return "https://apis.vendor.example/v1.0/devices/";
    }
}

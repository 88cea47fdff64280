/*
 * Lists devices from a fixed videos devices endpoint with only the inherited token headers. The
 * response goes to the delegate given at construction.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class GetHasVideoDeviceListReq extends GetRequest
{

    private Delegate mDelegate;

    public GetHasVideoDeviceListReq(Delegate mDelegate)
    {
        this.mDelegate = mDelegate;
    }

    @Override
    protected Delegate getDelegate()
    {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        // Null here stands for no query parameters at all.
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/videos/devices/";
    }

}

/*
 * Fetches the profile at a fixed users @me endpoint using only the inherited token headers. The
 * result goes to the delegate given at construction.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class AccountByTokenRequest extends GetRequest
{
    private static final String REQUEST_URL = "https://apis.vendor.example/v1.0/users/@me/profile/";

    private Delegate delegate;

    public AccountByTokenRequest(Delegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        // Null here stands for no query parameters.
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
        return REQUEST_URL;
    }
}

/*
 * A POST-JSON request to the shop-orders endpoint that sends token headers. It supplies no JSON
 * body and no delegate.
 */
package com.android.bc.URLRequest;

import com.android.bc.URLRequest.base.PostJsonRequest;

import java.util.Map;

public class CloudOrderRequest extends PostJsonRequest{
    private static final String ORDER_URL = "https://apis.vendor.example/v1.0/users/@me/shop-orders/";
    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // The headers come from getHeaderWithToken in the base class.
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return ORDER_URL;
    }

    @Override
    protected Delegate getDelegate() {
        return null;
    }

}

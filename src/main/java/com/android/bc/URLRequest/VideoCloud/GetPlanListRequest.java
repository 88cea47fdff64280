/*
 * Fetches shop plans from a fixed endpoint. The app's client id, read from resources, is always
 * sent, and a status filter is sent only when one is given.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.R;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class GetPlanListRequest extends GetRequest
{
    /**
     * Status strings for the constructor; its doc names only the enabled and disabled values.
     */
    public static final String ALL_PLAN = "all";
    public static final String ENABLED_PLAN = "enabled";
    public static final String DISABLED_PLAN = "disabled";

    private String status;
    private Delegate mDelegate;

    /**
     * check {@link #ENABLED_PLAN} and {@link #DISABLED_PLAN} for status
     */
    public GetPlanListRequest(String status, Delegate delegate)
    {
        this.status = status;
        mDelegate = delegate;
    }
    @Override
    protected Map<String, String> getParamsMap()
    {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("client_id", Utility.getResString(R.string.bc_client_id));
        // A null status leaves the filter key out entirely.
        if (status != null)
        {
            queryParams.put("status", status);
        }
        return queryParams;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        // Null means no headers, so unlike every other request in this package no token header is
        // added.
        return null;
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/shop/plans/";
    }

    @Override
    protected Delegate getDelegate()
    {
        return mDelegate;
    }
}

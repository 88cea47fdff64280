/*
 * Asks a fixed video quantity endpoint how many videos fall between a start time and an end time,
 * optionally for one device uid. The GetRequest base reads the query map, token headers and
 * delegate from the overrides. setParams lets one instance be refilled and reused.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Map;

public class GetDailyVideoNumRequest extends GetRequest
{
    private Delegate delegate;
    private long startTime;
    private long endTime;
    private String uid;

    public GetDailyVideoNumRequest(long startTime, long endTime, String uid, Delegate delegate)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.uid = uid;
        this.delegate = delegate;
    }

    public void setParams(long startTime, long endTime, String uid, Delegate delegate)
    {
        this.startTime = startTime;
        this.endTime = endTime;
        this.uid = uid;
        this.delegate = delegate;
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/videos/quantity";
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        Map<String, String> queryParams = new HashMap<>();
        // The long times become decimal strings by concatenation, so 1500 becomes "1500". The unit
        // is whatever the caller passes.
        queryParams.put("start_at", startTime + "");
        queryParams.put("end_at", endTime + "");
        // uid is optional: when it is null the key is left out, not sent empty.
        if (uid != null)
        {
            queryParams.put("uid", uid);
        }
        return queryParams;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }
}

/*
 * Queries the user's video list from a fixed videos endpoint within a time window, with optional
 * paging and uid filters. There is no constructor taking arguments, so setParams has to be called
 * before the request runs; until then every field, the delegate included, is null. A missing start
 * or end time is filled in whenever getParamsMap runs.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class QueryUserVideoListRequest extends GetRequest
{
    private BaseRequest.Delegate mDelegate;
    private Long mStartTime;
    private Long mEndTime;
    private Long mStartIndex;
    private Integer mCount;
    private String mUid;
    public void setParams(BaseRequest.Delegate delegate, Long mStartTime, Long mEndTime, Long mStartIndex, Integer mCount, String mUid)
    {
        this.mDelegate = delegate;
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
        this.mStartIndex = mStartIndex;
        this.mCount = mCount;
        this.mUid = mUid;
    }

    @Override
    protected BaseRequest.Delegate getDelegate()
    {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        HashMap<String, String> queryParams = new HashMap<>();

        if (null != mStartTime)
        {
            queryParams.put("start_at", String.valueOf(mStartTime));
        }
        else
        {
            // A null start falls back to the current moment minus one year, converted by
            // Utility.getUTC. The default is recomputed on every call, so it moves with the clock.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);
            queryParams.put("start_at", Utility.getUTC(calendar)+"");
        }

        if (null != mEndTime)
        {
            queryParams.put("end_at", String.valueOf(mEndTime));
        }
        else
        {
            // A null end falls back to the current moment, converted the same way.
            Calendar calendar = Calendar.getInstance();
            queryParams.put("end_at", Utility.getUTC(calendar)+"");
        }

        // Paging and uid keys are sent only when set; a null value leaves that key out of the
        // query.
        if (null != mStartIndex)
        {
            queryParams.put("start_index", String.valueOf(mStartIndex));
        }
        if (null != mCount)
        {
            queryParams.put("count", String.valueOf(mCount));
        }
        if (null != mUid)
        {
            queryParams.put("uid", mUid);
        }
        return queryParams;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/videos/";
    }

}

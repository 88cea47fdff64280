/*
 * Deletes a list of video ids at a fixed videos endpoint through the DeleteRequest base. The ids
 * come from getDeleteValueList, and the delegate and token headers come from the other overrides.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.DeleteRequest;

import java.util.List;
import java.util.Map;

public class DeleteUserVideoRequest extends DeleteRequest
{
    private Delegate delegate;
    private List<Long> idList;

    public DeleteUserVideoRequest(Delegate delegate, List<Long> idList)
    {
        this.delegate = delegate;
        this.idList = idList;
    }

    /**
     * Replaces both fields so that one instance can be reused for another delete.
     */
    public void setParams(Delegate delegate, List<Long> idList)
    {
        this.delegate = delegate;
        this.idList = idList;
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

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/videos/";
    }

    @Override
    protected List<Long> getDeleteValueList()
    {
        return idList;
    }

}

/*
 * Fetches a URL for one stored video. The path is built from the file id, and the type query value
 * is download or play depending on isDownload. Token headers and the delegate come from the
 * overrides.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.GetRequest;

import java.util.HashMap;
import java.util.Map;

public class GetDownloadUrlRequest extends GetRequest
{
    private String fileId;
    private Delegate delegate;
    private boolean isDownload;

    public GetDownloadUrlRequest(String fileId, Delegate delegate, boolean isDownload)
    {
        this.fileId = fileId;
        this.delegate = delegate;
        this.isDownload = isDownload;
    }



    @Override
    protected String getUrl()
    {
        // fileId is concatenated as is, so a null id puts the literal text null into the path.
        return "https://apis.vendor.example/v1.0/videos/" + fileId + "/url";
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getParamsMap()
    {
        Map<String, String> map = new HashMap<>();
        if (isDownload)
        {
            map.put("type", "downLoad");
        }
        else
        {
            map.put("type", "play");
        }
        return map;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }

    /**
     * Only the id can change after construction; the type and delegate stay as the constructor set
     * them.
     */
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
}

/*
 * Renames one stored video by sending a JSON body with its new title through the PatchJsonRequest
 * base, to a path built from the file id. setParams refills the name and id for reuse and keeps
 * the existing delegate.
 */
package com.android.bc.URLRequest.VideoCloud;

import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.google.gson.JsonObject;

import java.util.Map;

public class ModifyUserVideoInfoRequest extends PatchJsonRequest
{
    private String videoName;
    private Long fileId;
    private Delegate mDelegate;

    public ModifyUserVideoInfoRequest(Delegate delegate, String videoName, Long fileId)
    {
        this.videoName = videoName;
        this.fileId = fileId;
        mDelegate = delegate;
    }


    @Override
    protected String getJson()
    {
        JsonObject json = new JsonObject();
        // Only the title goes in the body; the video is identified by the id in the URL.
        json.addProperty("title",videoName);
        return json.toString();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/videos/" + fileId + "/";
    }

    @Override
    protected Delegate getDelegate()
    {
        return mDelegate;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        return getHeaderWithToken();
    }

    public void setParams(String videoName, Long fileId)
    {
        this.videoName = videoName;
        this.fileId = fileId;
    }
}

/*
 * Base for body-less DELETE requests that name their targets in the path. The subclass's list of
 * ids is joined with commas and appended to the URL, and the request is then sent through
 * BaseRequest.
 */
package com.android.bc.URLRequest.base;

import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class DeleteRequest extends BaseRequest {

    protected abstract Map<String, String> getHeadersMap();

    protected abstract List<Long> getDeleteValueList();

    public Request constructRequest() {
        String url = getUrl();
        Map<String, String> headerMap = getHeadersMap();
        Request.Builder builder = new Request.Builder();
        List<Long> deleteValueList = getDeleteValueList();
        // Example: URL u with ids [5, 7] becomes u + "5,7/". A null or empty list leaves the URL
        // unchanged, with no trailing slash.
        String checkString = url;
        if(deleteValueList != null) {
            for(int i = 0; i < deleteValueList.size(); i++){
                checkString += String.valueOf(deleteValueList.get(i));
                if(i != (deleteValueList.size() - 1)){
                    checkString += ",";
                }
            }
            if(deleteValueList.size() > 0) {
                checkString += "/";
            }
        }
        if (headerMap != null) {
            // Keys come from a fresh getHeadersMap call while values come from headerMap, so both
            // calls must return the same contents.
            for (String key : getHeadersMap().keySet()) {
                builder.header(key, headerMap.get(key));
            }
        }
        Log.d(getClass().getName(), "fortest (constructRequest) ---" +
                "checkString requestUrl = " + checkString);
        // The ids are not encoded, so the built URL is exactly u followed by the joined digits.
        Request request = builder
                .url(checkString)
                .delete()
                .build();
        return request;
    }

    @Override
    public void sendRequestAsync() {
        enqueue(constructRequest(), getDelegate());
    }

    @Override
    public Response sendRequestSync() throws IOException {
        return execute(constructRequest());
    }
}

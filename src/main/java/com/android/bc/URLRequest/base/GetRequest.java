/*
 * Base for GET requests. The subclass's parameters become a query string on its URL, its headers
 * are copied onto the builder, and the request is sent through BaseRequest.
 */
package com.android.bc.URLRequest.base;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class GetRequest extends BaseRequest {

    protected abstract Map<String, String> getParamsMap();
    protected abstract Map<String, String> getHeadersMap();

    protected Request constructRequest() {
        String url = getUrl();
        Map<String, String> paramsMap = getParamsMap();
        Map<String, String> headersMap = getHeadersMap();
        Request.Builder builder = new Request.Builder();

        if(paramsMap != null) {
            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            for (String key : paramsMap.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                // Only values are percent-encoded by Uri.encode; keys go in as given. Pairs follow
                // the map's iteration order, so {q: "a b", n: "2"} gives "q=a%20b&n=2".
                tempParams.append(String.format("%s=%s", key, Uri.encode(paramsMap.get(key))));
                pos++;
            }
            // A non-null but empty map still adds "?", so the URL ends with it.
            url = String.format("%s?%s", url, tempParams.toString());
        }

        if (headersMap != null) {
            for (String key : getHeadersMap().keySet()) {
                builder.header(key, headersMap.get(key));
            }
        }

        Log.d(getClass().getName(), "fortest (constructRequest) --- requestUrl = " + url);
        Request request = builder
                .url(url)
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

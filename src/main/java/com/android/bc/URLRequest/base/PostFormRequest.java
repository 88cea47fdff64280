/*
 * Base for POST requests built from a map of string parameters. Depending on isContentTypeJson,
 * the map is sent either as a JSON object or as a URL-encoded form. Both send methods are final
 * and rebuild the request from getUrl, getParamsMap and getHeadersMap on every call, then pass it
 * to BaseRequest.
 */
package com.android.bc.URLRequest.base;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostFormRequest extends BaseRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Read only when the request is built, so it must be set before sendRequestAsync or
     * sendRequestSync. The default false means a form body.
     */
    protected boolean isContentTypeJson = false;

    protected abstract Map<String, String> getParamsMap();

    protected abstract Map<String, String> getHeadersMap();

    // 3. 发送请求的实现.
    @Override
    public final void sendRequestAsync() {
        enqueue(constructRequest(getUrl(), getParamsMap()), getDelegate());
    }

    @Override
    public final Response sendRequestSync() throws IOException {
        return execute(constructRequest(getUrl(), getParamsMap()));
    }

    private Request constructRequest(String path, Map<String, String> params) {
        Request request;

        // params must not be null in either branch, since its keySet is read directly.
        if (isContentTypeJson) {
            try {
                JSONObject jsonParam = new JSONObject();
                for (String key : params.keySet()) {
                    // Every value goes in as a string, so {count: "3"} is sent as {"count":"3"},
                    // not as a number.
                    jsonParam.put(key, params.get(key));
                }
                RequestBody body = RequestBody.create(JSON, jsonParam.toString());

                Request.Builder builder = new Request.Builder();
                if (getHeadersMap() != null) {
                    for (String key : getHeadersMap().keySet()) {
                        builder.header(key, getHeadersMap().get(key));
                    }
                }
                request = builder
                        .url(path)
                        .post(body)
                        .build();
            } catch (JSONException e) {
                e.printStackTrace();
                request = null;
            }
        } else {
            // FormBody sends the pairs as application/x-www-form-urlencoded and encodes keys and
            // values itself, e.g. {a: "x y"} becomes a=x+y.
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }

            FormBody body = builder.build();

            Request.Builder builder2 = new Request.Builder();
            if (getHeadersMap() != null) {
                for (String key : getHeadersMap().keySet()) {
                    builder2.header(key, getHeadersMap().get(key));
                }
            }
            request = builder2
                    .url(path)
                    .post(body)
                    .build();
        }
        return request;
    }

    /**
     * Changing this affects only requests built after the call.
     */
    public void setContentTypeJson(boolean contentTypeJson) {
        isContentTypeJson = contentTypeJson;
    }
}

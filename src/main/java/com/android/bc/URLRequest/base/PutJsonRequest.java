/*
 * Base for PUT requests whose body is the subclass's JSON string, sent as UTF-8 JSON with the
 * subclass's headers through BaseRequest's enqueue or execute. Both send methods are final, so
 * subclasses only supply the URL, JSON, headers and delegate.
 */
package com.android.bc.URLRequest.base;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class PutJsonRequest extends BaseRequest {
    protected abstract String getJson();

    protected abstract Map<String, String> getHeadersMap();

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    // 3. 发送请求的实现.
    @Override
    public final void sendRequestAsync() {
        enqueue(constructRequest(getUrl(), getJson()), getDelegate());
    }

    @Override
    public final Response sendRequestSync() throws IOException {
        return execute(constructRequest(getUrl(), getJson()));
    }

    private Request constructRequest(String url, String json) {
        // The JSON text is sent exactly as given, with no parsing or checking.
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = new Request.Builder();
        if (getHeadersMap() != null) {
            for (String key : getHeadersMap().keySet()) {
                // A later value for the same header name replaces an earlier one.
                builder.header(key, getHeadersMap().get(key));
            }
        }
        return builder
                .url(url)
                .put(body)
                .build();
    }
}

package com.android.bc.URLRequest.client;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes the OkHttp clients of the cloud requests (BaseRequest, AvatarParamsRequest and
 * GlobalApplication's shared client).
 *
 * Setting: the system property {@value #PROPERTY_LOCAL_SERVER} (off by default), e.g.
 * "-Dbc.cloud.local=http://127.0.0.1:8089", points every request of these clients at that local
 * server on this machine: scheme, host and port are replaced, the path and query kept, and the
 * host the code named goes along in the header {@value #HEADER_ORIGINAL_HOST}. Only a loopback
 * address is taken.
 */
public class HttpClientFactory {
    private static final String TAG = "HttpClientFactory";

    public static final String PROPERTY_LOCAL_SERVER = "bc.cloud.local";
    public static final String HEADER_ORIGINAL_HOST = "X-Original-Host";

    private static final int TIMEOUT_SECONDS = 15;

    public static OkHttpClient create() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        final HttpUrl localServer = getLocalServer();
        if (localServer != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url();
                    HttpUrl local = url.newBuilder()
                            .scheme(localServer.scheme())
                            .host(localServer.host())
                            .port(localServer.port())
                            .build();
                    return chain.proceed(request.newBuilder()
                            .url(local)
                            .header(HEADER_ORIGINAL_HOST, url.host())
                            .build());
                }
            });
        }
        return builder.build();
    }

    /** The local server of the setting, or null when it is off or not a loopback address. */
    static HttpUrl getLocalServer() {
        String value = System.getProperty(PROPERTY_LOCAL_SERVER);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        HttpUrl url = HttpUrl.parse(value.trim());
        if (url == null || !("127.0.0.1".equals(url.host()) || "localhost".equals(url.host()))) {
            Log.e(TAG, "(getLocalServer) --- ignored, not a loopback address: " + value);
            return null;
        }
        return url;
    }
}

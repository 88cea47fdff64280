/*
 * Fetches slider advertisement JSON and caches the parsed result for the UI. requestData returns
 * at once unless AppClient reports the matching client type. Otherwise it picks one of three ad
 * file URLs and enqueues an asynchronous GET on the shared OkHttp client. The callback parses the
 * body with Gson into a SliderAdvertiseBean held in a field, then posts
 * SLIDER_ADVERTISE_GET_SUCCESS through UIHandler, so readers should call getSliderAdvertiseResult
 * after that message.
 */
package com.android.bc.global;

import android.content.Context;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestDataOnLaunchManager {
    private static final String TAG = "RequestDataOnLaunchManager";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RequestDataOnLaunchManager singletonDemo7;

    public static RequestDataOnLaunchManager getInstance() {
        if (singletonDemo7 == null) {
            synchronized (RequestDataOnLaunchManager.class) {
                if (singletonDemo7 == null) {
                    singletonDemo7 = new RequestDataOnLaunchManager();
                }
            }
        }
        return singletonDemo7;
    }

    private RequestDataOnLaunchManager() {
    }

    private SliderAdvertiseBean mSliderAdvertiseResult;

    public void requestData(Context context) {
        if (!AppClient.getIsReolinkClient()) {
            return;
        }

        String serverUrl = "https://api.company.example/v1.0";
        // The default file is replaced by a test file when the server URL contains snd or dev,
        // else by a separate file when the user's country is cn (case ignored); the first matching
        // branch wins.
        String url = "https://cdn.company.example/files/app/ad.json";

        //Making it also valid for snd and dev server url.
        if (serverUrl.contains("snd") || serverUrl.contains("dev")) {
            url = "https://storage.company.example/website/app/test/ad.json";
        } else if ("cn".equalsIgnoreCase(Utility.getUserCountry())) {
            url = "https://push-cn.company.example/storage/website/app/ad.json";

        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure only a log line is written; the cached result keeps its
                // previous value and no message is posted.
                Log.e(TAG, "(onFailure)  --- " + call.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    Log.d(TAG, "(onResponse) ---  success" + result);
                    Gson gson = new Gson();
                    // Parse response.
                    mSliderAdvertiseResult = gson.fromJson(result, SliderAdvertiseBean.class);


                    UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.SLIDER_ADVERTISE_GET_SUCCESS.getValue());

                } catch (Exception e) {
                    // A read or parse exception lands here before the success message, so no
                    // state-change message is posted for that response.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns null until a response has been parsed and stored.
     */
    public SliderAdvertiseBean getSliderAdvertiseResult() {
        return mSliderAdvertiseResult;
    }
}

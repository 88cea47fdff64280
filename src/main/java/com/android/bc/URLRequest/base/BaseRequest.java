/*
 * Sends OkHttp requests for subclasses that supply the URL, delegate and HTTP verb, and turns each
 * outcome into a Handler message that is handled on the main thread. enqueue posts every result as
 * a Message: its what is an HTTP status, a server error code, -1 or LOGIN, and its obj is the
 * response text. handleMessage then calls the subclass delegate's onConfirm for 2xx and onReject
 * for anything else. A 401 with an expired or invalid token fetches a new token, stores it and
 * resends the same request. A forced logout or a missing account clears the session and opens the
 * login screen.
 */
package com.android.bc.URLRequest.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    public static final String URL_ACCOUNT_API = "https://apis.vendor.example/v1.0";
    protected static final String URL_VIDEO_API = URL_ACCOUNT_API + "/videos/";
    public static final String URL_WP = "https://www.vendor.example/wp-json/reo-v2";
    public static final String URL_CLOUD = Utility.getResString(R.string.url_web) + "/";

    /**
     * Message what value that goes to doLogin instead of to the delegate.
     */
    private static final int LOGIN = 119;

    private OkHttpClient getClient() {
        return HttpClientFactory.create();
    }

    /**
     * Clears the success flag and keeps the new Call before starting it, so cancelTask acts on
     * this request. OkHttp runs the callbacks on its own thread, so every result is passed through
     * mH rather than given to the delegate directly.
     */
    void enqueue(Request request, Delegate delegate) {
        isHasCallbackSuccess = false;
        call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("holder", "onFailure: " + e.getMessage());
                if (delegate != null) {
                    // Failures caused by cancelTask are only logged, so the delegate hears nothing
                    // for a cancelled call.
                    if (e != null && e.getMessage() != null && (e.getMessage().contains("stream was reset: CANCEL") || "Canceled".equals(e.getMessage()))) {
                        Log.d(getClass().getName(), "fortest (onFailure) --- the call is already canceled");
                    } else {
                        // Any other failure reaches the delegate as onReject(-1, message), because
                        // -1 is outside the 2xx range.
                        Message.obtain(mH, -1, e == null ? "" : e.getMessage()).sendToTarget();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // This text stays as the message if the body can't be read.
                String result = "unknown error";
                try {
                    result = response.body().string();
                    if (response.isSuccessful()) {
                        Message.obtain(mH, response.code(), result).sendToTarget();
                    } else {
                        // If the error is 401 && token failed
                        if (response.code() == 401) {
                            JSONObject jsonError = new JSONObject(result).getJSONObject("error");
                            // Either the symbol or the numeric code is enough to match. The token
                            // endpoint is left out so that a refresh request rejected with 401
                            // can't start yet another refresh; that case falls through to
                            // onReject. On the refresh path the caller's delegate is not called
                            // now, only after the request is resent.
                            if(("token_expired".equals(jsonError.getString("symbol")) || 8198 == jsonError.getInt("code") ||
                                "token_invalid".equals(jsonError.getString("symbol")) || 8196 == jsonError.getInt("code")) &&
                                    !(URL_ACCOUNT_API + "/oauth2/token/").equals(getUrl())) {
                                new TokenByRefreshTokenRequest(new TokenByRefreshDelegate()).sendRequestAsync();
                            } else if("forced_logout".equals(jsonError.getString("symbol")) || 8213 == jsonError.getInt("code") ||
                                "account_not_found".equals(jsonError.getString("symbol")) || 20480 == jsonError.getInt("code")){
                                mH.sendEmptyMessage(LOGIN);
                            } else {
                                Message.obtain(mH, jsonError.getInt("code"), jsonError.getString("message")).sendToTarget();
                            }
                        } else if (response.code() == 404){
                            JSONObject jsonError = new JSONObject(result).getJSONObject("error");
                            // Here the login screen is opened and the error is still passed on to
                            // the delegate afterwards.
                            if ("account_not_found".equals(jsonError.getString("symbol")) ||
                                 20480 == jsonError.getInt("code")){
                                mH.sendEmptyMessage(LOGIN);
                            }
                            Message.obtain(mH, jsonError.getInt("code"), jsonError.getString("message")).sendToTarget();
                        } else {
                            JSONObject jsonError = new JSONObject(result).getJSONObject("error");
                            Message.obtain(mH, jsonError.getInt("code"), jsonError.getString("message")).sendToTarget();
                        }
                    }
                    // Getting here means a result was posted. The fallback below runs only when
                    // reading the body or parsing the error JSON threw.
                    return;
                } catch (IOException e) {
                } catch (JSONException e) {
                }
                if (delegate != null) {
                    // The raw status and body go to the delegate. For example, a 500 whose body is
                    // not JSON fails parsing and becomes onReject(500, body).
                    Message.obtain(mH, response.code(), result).sendToTarget();
                }
            }
        });
    }

    // 1. 定义网络请求的回调.
    public interface Delegate {
        /**
         * Receives the response body of a 2xx reply, on the main thread.
         */
        void onConfirm(String response);

        /**
         * code is an HTTP status, a code from the body's error object, or -1 for a network failure
         * or for a response that onConfirm could not parse.
         */
        void onReject(int code, String msg);
    }

    /**
     * Set only after a 2xx result has been handed to onConfirm, and reset by each enqueue.
     */
    public boolean isHasCallbackSuccess;

    // 2. 通过Handler将网络请求发送能够给UI线程处理.
    private Handler mH = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread. Gson errors thrown from onConfirm, or an obj that is not a
        // String, are caught and turned into onReject(-1, result).
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOGIN){
                doLogin();
            } else {
                if (getDelegate() != null) {
                    String result = (String) msg.obj;
                    try {
                        if (isCodeSuccess(msg.what)) {
                            isHasCallbackSuccess = true;
                            getDelegate().onConfirm(result);
                        } else {
                            getDelegate().onReject(msg.what, result);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        getDelegate().onReject(-1, result);
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                        getDelegate().onReject(-1, result);
                    } catch (ClassCastException e){
                        e.printStackTrace();
                        getDelegate().onReject(-1, result);
                    }
                }
            }
        }
    };

    Response execute(Request request) throws IOException {
        return getClient().newCall(request).execute();
    }

    // 3. 发送请求的实现.
    public abstract void sendRequestAsync();
    public abstract Response sendRequestSync() throws IOException;

    // 子类的获取回调.
    protected abstract Delegate getDelegate();

    // 子类获取参数.
    protected abstract String getUrl();

    private Call call;

    public void cancelTask() {
        try {
            // Only a call that has already been started is cancelled. enqueue's onFailure
            // recognises the cancel message and just logs it.
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Header values with control or non-ASCII characters are replaced by an empty string.
    private static String check(String headValue) {
        // Example: "Bearer abc" comes back unchanged, while a value holding a tab or an accented
        // letter becomes "".
        int length = headValue.length();
        for (int i = 0; i < length; i++) {
            char c = headValue.charAt(i);

            if ((c <= '\u001f' || c >= '\u007f')) {
                headValue = "";
                break;
            }
        }
        return headValue;
    }

    protected final Map<String, String> getHeaderWithToken() {
        Map<String, String> headers = new HashMap<>();

        // The token must not be null, since concat would throw.
        String token = AccountManager.getInstance().getToken();
        token = "Bearer ".concat(token);
        token = check(token);
        headers.put("Authorization", token);

        return headers;
    }

    /**
     * Used only for the refresh that a 401 starts. On success it saves the new token and calls
     * sendRequestAsync again, which builds a fresh Request for this same object.
     */
    private class TokenByRefreshDelegate implements Delegate {
        @Override
        public void onConfirm(String response) {
            Gson gson = new Gson();
            AccountManager.TokenBean tokenObj = gson.fromJson(response, AccountManager.TokenBean.class);
            AccountManager.getInstance().setToken(tokenObj);
            sendRequestAsync();
        }

        @Override
        public void onReject(int code, String msg) {
            // A failed refresh ends the session.
            doLogin();
        }
    }

    private void doLogin() {
        AccountManager.getInstance().logout();

        // The application context is used because no Activity is at hand, and starting an activity
        // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = GlobalApplication.getInstance();
        Intent intent = new Intent(context, LoginAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True for 200 through 299, so 204 is success and 300 is not. -1 is never success.
     */
    public static boolean isCodeSuccess(int code) {
        return code >=200 && code < 300;
    }
}

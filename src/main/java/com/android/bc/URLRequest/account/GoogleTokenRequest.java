/*
 * Exchanges a Google sign-in authorization code for account tokens by posting a form to the OAuth2
 * token endpoint, using the third_auth grant with the code method. The delegate given to the
 * constructor is returned by getDelegate.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GoogleTokenRequest
extends PostFormRequest {
    /**
     * Holds the same address that getUrl returns as a literal.
     */
    private static final String REQUEST_URL = "https://apis.vendor.example/v1.0/oauth2/token/";
    private String authCode;
    private BaseRequest.Delegate delegate;

    public GoogleTokenRequest(String authCode, BaseRequest.Delegate delegate) {
        this.authCode = authCode;
        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("client_id", Utility.getResString(R.string.bc_client_id));
        hashMap.put("grant_type", "third_auth");
        hashMap.put("third_auth_system", "google");
        hashMap.put("method", "code");
        // The code travels as a JSON string inside a form field, so code "abc" gives credentials
        // {"code":"abc"}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("code", this.authCode);
        String credentials = jsonObject.toString();
        hashMap.put("credentials", credentials);
        return hashMap;
    }

    @Override
    protected String getUrl() {
        return "https://apis.vendor.example/v1.0/oauth2/token/";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return this.delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // No extra headers are added and no login token is attached.
        return null;
    }
}

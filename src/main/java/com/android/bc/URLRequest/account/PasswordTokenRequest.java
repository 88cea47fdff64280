/*
 * Signs a user in with the OAuth2 password grant by posting client id, username and password as a
 * form to the token endpoint. The result goes to the delegate given to the constructor.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class PasswordTokenRequest
extends PostFormRequest {
    private static final String REQUEST_URL = "https://apis.vendor.example/v1.0/oauth2/token/";
    private BaseRequest.Delegate delegate;
    private String password;
    private String username;

    public PasswordTokenRequest(String username, String password, BaseRequest.Delegate delegate) {
        // The username is trimmed and the password is not, so spaces in a password are kept. A
        // null username throws NullPointerException.
        this.username = username.trim();
        this.password = password;
        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("client_id", Utility.getResString(R.string.bc_client_id));
        hashMap.put("grant_type", "password");
        hashMap.put("username", this.username);
        hashMap.put("password", this.password);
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
        // The token request sends no extra headers and no login token.
        return null;
    }
}

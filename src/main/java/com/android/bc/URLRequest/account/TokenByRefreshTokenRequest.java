/*
 * Gets new tokens with the OAuth2 refresh_token grant, posting a form to the token endpoint. The
 * refresh token is read from AccountManager each time getParamsMap runs, not when the object is
 * built.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class TokenByRefreshTokenRequest
extends PostFormRequest {
    /**
     * Public, so other code can refer to the token endpoint through this constant.
     */
    public static final String REFRESH_TOKEN_URL = "https://apis.vendor.example/v1.0/oauth2/token/";
    private BaseRequest.Delegate delegate;

    public TokenByRefreshTokenRequest(BaseRequest.Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("grant_type", "refresh_token");
        // Reading the token here means a token stored after construction is still the one sent.
        hashMap.put("refresh_token", AccountManager.getInstance().getRefreshToken());
        hashMap.put("client_id", Utility.getResString(R.string.bc_client_id));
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
        return null;
    }

    /**
     * Lets a caller change the listener after construction, since getDelegate returns this field.
     */
    public void setDelegate(BaseRequest.Delegate delegate) {
        this.delegate = delegate;
    }
}

/*
 * Posts a Facebook token as a third_auth grant to a fixed OAuth2 token endpoint through the
 * PostFormRequest base. The form carries the client id from resources, the grant, system and
 * method fields, and the token wrapped in a JSON string.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PostFormRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class FBTokenRequest extends PostFormRequest
{
    private static final String REQUEST_URL = "https://apis.vendor.example/v1.0/oauth2/token/";

    private String token;
    private Delegate delegate;

    public FBTokenRequest(String token, Delegate delegate)
    {
        this.token = token;
        this.delegate = delegate;
    }

    @Override
    protected HashMap<String, String> getParamsMap()
    {
        HashMap<String, String> param = new HashMap<>();
        param.put("client_id", Utility.getResString(R.string.bc_client_id));
        param.put("grant_type", "third_auth");
        param.put("third_auth_system", "facebook");
        param.put("method", "token");
        // credentials is one form field that holds JSON text, for example {"token":"abc"}, not
        // separate fields.
        JsonObject credentialsJson = new JsonObject();
        credentialsJson.addProperty("token", token);
        String jsonStr = credentialsJson.toString();
        param.put("credentials", jsonStr);
        return param;
    }

    @Override
    protected String getUrl()
    {
        return REQUEST_URL;
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        // Null means no headers, so no token header is sent with this request.
        return null;
    }
}

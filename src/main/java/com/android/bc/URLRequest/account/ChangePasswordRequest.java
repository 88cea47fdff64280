/*
 * Sets a new password by sending a JSON body with the password and the app's client id from
 * resources through the PutJsonRequest base. The verification id and code are not in the body;
 * they travel as X-Verify headers added to the token headers.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.PutJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class ChangePasswordRequest extends PutJsonRequest
{
    private String verifyID;
    private String verifyCode;
    private String password;
    private Delegate delegate;

    public ChangePasswordRequest(String verifyID, String verifyCode, String password, Delegate delegate)
    {
        this.verifyID = verifyID;
        this.verifyCode = verifyCode;
        this.password = password;
        this.delegate = delegate;
    }

    @Override
    protected String getJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("password", password);
        json.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        return json.toString();
    }

    @Override
    protected String getUrl()
    {
        return "https://apis.vendor.example/v1.0/users/@me/password/";
    }

    @Override
    protected Delegate getDelegate()
    {
        return delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap()
    {
        // The map from getHeaderWithToken is changed in place, so it must be mutable. The verify
        // entries are added after the token entries.
        Map<String, String> params = getHeaderWithToken();
        params.put("X-Verify-Id", verifyID);
        params.put("X-Verify-Code", verifyCode);
        return params;
    }
}

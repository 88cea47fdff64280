/*
 * Creates a new account by posting email, password and client id as JSON to the users endpoint.
 * The constructor's delegate receives the outcome.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class RegisterRequest
extends PostJsonRequest {
    private static final String URL_REQUEST = "https://apis.vendor.example/v1.0/users/";
    private BaseRequest.Delegate delegate;
    private final String email;
    private final String password;

    public RegisterRequest(String email, String password, BaseRequest.Delegate delegate) {
        // Trimming removes stray spaces around the email but leaves the password as typed. A null
        // email throws here.
        this.email = email.trim();
        this.password = password;
        this.delegate = delegate;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", this.email);
        jsonObject.addProperty("password", this.password);
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.vendor.example/v1.0/users/";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return this.delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // Registration runs with no headers and no login token.
        return null;
    }
}

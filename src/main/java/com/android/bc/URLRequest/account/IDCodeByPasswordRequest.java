/*
 * Confirms the signed-in user's password at the identification endpoint before an email or
 * password change. The int action picks which server action name goes into the JSON body, and the
 * login token goes in the headers.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class IDCodeByPasswordRequest
extends PostJsonRequest {
    /**
     * Only ACTION_EMAIL is tested. Any other value, including ACTION_PASSWORD, maps to the
     * modify_user_password action.
     */
    public static final int ACTION_EMAIL = 0;
    public static final int ACTION_PASSWORD = 1;
    private int action;
    private BaseRequest.Delegate delegate;
    private final String password;

    public IDCodeByPasswordRequest(int action, String password, BaseRequest.Delegate delegate) {
        this.password = password;
        this.delegate = delegate;
        this.action = action;
    }

    @Override
    protected String getJson() {
        String actionName;
        JsonObject jsonObject = new JsonObject();
        // The body holds type "password", the chosen action, clientId and the raw password.
        jsonObject.addProperty("type", "password");
        if (this.action == ACTION_EMAIL) {
            actionName = "account_service.modify_email_address_preflight";
        } else {
            actionName = "account_service.modify_user_password";
        }
        jsonObject.addProperty("action", actionName);
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        jsonObject.addProperty("password", this.password);
        return jsonObject.toString();
    }

    @Override
    protected String getUrl() {
        return "https://apis.vendor.example/v1.0/users/identification/";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return this.delegate;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        // Unlike recovery by email, this check always carries the login token.
        return this.getHeaderWithToken();
    }
}

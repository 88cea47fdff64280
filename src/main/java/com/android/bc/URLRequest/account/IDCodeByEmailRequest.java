/*
 * Builds JSON bodies for the identification endpoint covering three email flows, each chosen by a
 * static factory: password recovery, changing the account email, and verifying an email address.
 * Each factory stores an action string, which getJson and getHeadersMap both compare to choose the
 * body fields and headers. The modify and verify factories read the current address from
 * AccountManager, so they need a signed-in account with an email.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.util.Utility;
import com.google.gson.JsonObject;

import java.util.Map;

public class IDCodeByEmailRequest
extends PostJsonRequest {
    private static final String ACTION_MODIFY_EMAIL = "account_service.modify_email_address";
    private static final String ACTION_MODIFY_PASSWORD = "account_service.modify_user_password";
    private static final String ACTION_VERIFY_EMAIL = "account_service.verify_email_address";
    /**
     * Always sent as the body's "type" value.
     */
    public static final String TYPE = "email";
    private String action;
    private BaseRequest.Delegate delegate;
    private String destEmail;
    private String email;
    private String verifyCode;
    private String verifyID;

    /**
     * Private so that every instance gets its action, and the matching fields, from one of the
     * factories.
     */
    private IDCodeByEmailRequest() {
    }

    public static IDCodeByEmailRequest getInstanceOfGetBackPassword(String email, BaseRequest.Delegate delegate) {
        IDCodeByEmailRequest request = new IDCodeByEmailRequest();
        request.action = "account_service.modify_user_password";
        // A null email throws NullPointerException at trim.
        request.email = email.trim();
        request.delegate = delegate;
        return request;
    }

    public static IDCodeByEmailRequest getInstanceOfModifyEmail(String destEmail, String verifyID, String verifyCode, BaseRequest.Delegate delegate) {
        IDCodeByEmailRequest request = new IDCodeByEmailRequest();
        request.action = "account_service.modify_email_address";
        request.destEmail = destEmail.trim();
        request.email = AccountManager.getInstance().getEmail().getAddress().trim();
        request.delegate = delegate;
        // These two values go out as the X-Verify-Id and X-Verify-Code headers rather than in the
        // body.
        request.verifyID = verifyID;
        request.verifyCode = verifyCode;
        return request;
    }

    public static IDCodeByEmailRequest getInstanceOfVerifyEmail(String destEmail, BaseRequest.Delegate delegate) {
        IDCodeByEmailRequest request = new IDCodeByEmailRequest();
        request.action = "account_service.verify_email_address";
        request.delegate = delegate;
        // Unlike the other factories, this address is not trimmed.
        request.email = AccountManager.getInstance().getEmail().getAddress();
        request.destEmail = destEmail.trim();
        return request;
    }

    @Override
    protected String getJson() {
        JsonObject jsonObject = new JsonObject();
        JsonObject emailJson = new JsonObject();
        JsonObject argsJson = new JsonObject();
        jsonObject.addProperty("type", "email");
        jsonObject.addProperty("action", this.action);
        if ("account_service.modify_user_password".equals(this.action)) {
            jsonObject.addProperty("account", this.email);
        }
        jsonObject.addProperty("clientId", Utility.getResString(R.string.bc_client_id));
        // Changing the email sends the target under "newAddress", while verifying sends it under
        // "address"; recovery leaves args empty but still includes it.
        if ("account_service.modify_email_address".equals(this.action)) {
            argsJson.addProperty("newAddress", this.destEmail);
        } else if ("account_service.verify_email_address".equals(this.action)) {
            argsJson.addProperty("address", this.destEmail);
        }
        emailJson.add("args", argsJson);
        jsonObject.add("email", emailJson);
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
        // Password recovery is sent without a login token
        if ("account_service.modify_user_password".equals(this.action)) {
            return null;
        }
        // The puts below need the map returned by getHeaderWithToken to accept new entries.
        Map<String, String> map = this.getHeaderWithToken();
        if ("account_service.modify_email_address".equals(this.action)) {
            map.put("X-Verify-Id", this.verifyID);
            map.put("X-Verify-Code", this.verifyCode);
        }
        return map;
    }

}

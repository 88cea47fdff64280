/*
 * Stores and reads back two values through Utility's shared-file storage under fixed keys, using
 * the application context from GlobalApplication: a local password string and a Boolean flag
 * marking whether a local password has been set. The class keeps no state of its own, so every
 * getter and setter goes straight to storage.
 */
package com.android.bc.passwordmanager;

import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class LocalPasswordManager {

    private String TAG = "LocalPasswordManager";

    public String getLocalPassword() {
        return Utility.getShareFileData(//
                GlobalApplication.getInstance().getApplicationContext(), //
                "SHARE_FILE_KEY_LOCAL_PASSWORD", //
                "");

    }

    public void setLocalPassword(String localPassword) {
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), //
                "SHARE_FILE_KEY_LOCAL_PASSWORD", //
                localPassword);

    }

    public Boolean getIsSetPassword() {
        // The cast relies on the value stored under this key being a Boolean. The value false is
        // passed as the read default.
        Boolean isSetLocalPassword = (Boolean) Utility.getShareFileData(//
                GlobalApplication.getInstance().getApplicationContext(), //
                "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD", //
                false);
        return isSetLocalPassword;
    }

    public void setIsSetLocalPassword(Boolean isSetLocalPassword) {
        Utility.setShareFileData(//
                GlobalApplication.getInstance().getApplicationContext(), //
                "SHARE_FILE_KEY_IS_SET_LOCAL_PASSWORD", //
                isSetLocalPassword);
    }
}

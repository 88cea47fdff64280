/*
 * Interface that push providers implement to supply a token, type and URL, and to initialize their
 * SDK.
 */
package com.example.pushinterface;

import android.content.Context;

public  interface PushAdapter {
    String getToken(Context context);
    String getType();
    String getPushUrl();
    void initPushSdk(Context context);
}

/*
 * Receives Firebase data messages and rebroadcasts their payload inside the app package.
 * onMessageReceived ignores null or empty payloads. onMessage drops check messages and, on the
 * UIHandler, forwards only payloads that have an "alert" value. Unlike the start-intent service,
 * it never posts a system notification.
 */
package com.android.bc.pushmanager;

import android.content.Intent;

import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    public static final String RECEIVE_PUSH_ON_FOREGROUND = "RECEIVE_PUSH_ON_FOREGROUND";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.size() > 0) {
            onMessage(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    protected void onMessage(final Map<String, String> data) {
        String isCheckString = data.get(PushManager.PUSH_DATA_KEY_TYPE);
        if (isCheckString != null && isCheckString.equals(PushManager.PUSH_DATA_TYPE_CHECK)) {
            return;
        }

        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (data.get("alert") != null) {
                    sendAlarmBroadcast(data);
                }
            }
        });
    }

    private void sendAlarmBroadcast(Map<String, String> data) {
        Intent intent = new Intent();
        intent.setAction(AppClient.getBroadcastName());
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        // This is set to true on every broadcast, whether or not an app activity is on top.
        intent.putExtra(RECEIVE_PUSH_ON_FOREGROUND, true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}

package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stands in for Firebase's FirebaseMessagingService, extended by pushmanager.MyFcmListenerService.
 * No message arrives from a push service here; onMessageReceived runs with the RemoteMessage that
 * is handed to it. The token that FirebaseApp issues at start comes, as from FCM, in the intent
 * the service is started with (action com.google.firebase.messaging.NEW_TOKEN) and goes to
 * onNewToken; a token handed to onNewToken is the phone's token from then on
 * (FirebaseInstanceId.getToken).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().keepIssuedToken(token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Stands in for Firebase's FirebaseMessagingService, extended by pushmanager.MyFcmListenerService.
 * No message or token arrives from a push service here; onMessageReceived runs with the
 * RemoteMessage that is handed to it, and a token handed to onNewToken (as FCM hands a newly
 * issued one) is the phone's token from then on (FirebaseInstanceId.getToken).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().keepIssuedToken(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.UUID;

/**
 * Stands in for Firebase's FirebaseApp, used by pushmanager.PushManager. There is no Firebase
 * service here: initializing makes the app's one FirebaseApp and, as FCM does when an install
 * first starts, issues the install a new random push token and hands it to the app's messaging
 * service (the one declared for com.google.firebase.MESSAGING_EVENT), which Android starts with
 * it (FirebaseMessagingService.onNewToken). A new application is a new install here: the token of
 * the last one goes.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new FirebaseApp(context.getApplicationContext());
            FirebaseInstanceId.getInstance().deleteInstanceId();
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
            if (!services.isEmpty()) {
                context.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .setClassName(context, services.get(0).serviceInfo.name)
                        .putExtra("token", UUID.randomUUID().toString()));
            }
        }
        return sInstance;
    }
}

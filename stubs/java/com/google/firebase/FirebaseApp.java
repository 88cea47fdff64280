package com.google.firebase;

import android.content.Context;

/**
 * Stands in for Firebase's FirebaseApp, used by pushmanager.PushManager. There is no Firebase
 * service here: initializing only makes the app's one FirebaseApp.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp();
        }
        return sInstance;
    }
}

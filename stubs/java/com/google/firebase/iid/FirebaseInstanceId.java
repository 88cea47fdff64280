package com.google.firebase.iid;

/**
 * Stands in for Firebase's FirebaseInstanceId, used by pushmanager.PushManager. It keeps the
 * phone's push token as FCM does: none (null) until one is issued, which FCM hands to the app's
 * FirebaseMessagingService.onNewToken (the stand-in's base onNewToken keeps it here);
 * deleteInstanceId drops it again.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }

    public void deleteInstanceId() {
        mToken = null;
    }

    /** Keeps the token issued to this phone (FirebaseMessagingService.onNewToken). */
    public void keepIssuedToken(String token) {
        mToken = token;
    }
}

package com.google.firebase.iid;

/**
 * Stands in for Firebase's FirebaseInstanceId, used by pushmanager.PushManager. No push service
 * issues a token here, so there is none (null, as before a token has been issued).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

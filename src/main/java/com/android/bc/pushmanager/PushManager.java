/*
 * Decides whether a received push belongs to a device the app no longer tracks, or to one whose
 * push is off. If so, it asks the push server to unregister that push on a background thread.
 * closePushIfDeviceNotExisted reads the UID, handle and UK extras, checks them against
 * GlobalAppManager, and returns true when the push is being closed. getPushAdapter creates one
 * FCMPushImpl on first use and returns the same instance afterwards.
 */
package com.android.bc.pushmanager;

import android.content.Context;
import android.content.Intent;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.example.pushinterface.PushAdapter;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushManager {

    public static final String PUSH_DATA_KEY_TYPE = "PUSH_DATA_KEY_TYPE";
    public static final String PUSH_DATA_TYPE_CHECK = "check_push";

    private static PushAdapter mAdapter;

    public static boolean closePushIfDeviceNotExisted(Intent data) {
        String UID = data.getStringExtra("UID");
        String pushHandle = data.getStringExtra("handle");
        String pushUIDKey = data.getStringExtra("UK");

        // Push version 1 carries a handle and a UID key
        boolean isPushVersion1 = false;
        if (null != pushHandle && null != pushUIDKey) {
            isPushVersion1 = true;
        }

        // The handle stays -1 when it is absent, is the text "null", or is not an integer. A null
        // handle makes Integer.valueOf throw, and that exception is caught and printed. For
        // example, "12" gives 12 and "abc" leaves -1.
        int pushHandleInt = -1;
        try {
            if (!"null".equals(pushHandle)) {
                pushHandleInt = Integer.valueOf(pushHandle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pushHandleInt is reassigned above, so the Runnable below captures handleCopy instead.
        int handleCopy = pushHandleInt;
        String uidCopy = UID;
        String uidKeyCopy = pushUIDKey;
        Boolean isTheDeviceNotExist = false;

        if (isPushVersion1) {
            // A version-1 push with a parsed handle is marked for closing when no tracked device
            // has that handle.
            if (-1 != pushHandleInt && !GlobalAppManager.getInstance().isDeviceExistByHandle(handleCopy)) {
                isTheDeviceNotExist = true;
            }
        }

        // A push UID, when present, decides the result
        if (null != UID && UID.length() > 0) {
            // A found device with push type 0 and push off is switched on and saved, and any save
            // failure is swallowed. The result is then true exactly when push is still off. For
            // example, type 0 with push off gives push on and false. A UID matching no device
            // always gives true.
            Device deviceThatHasTheThisUID = GlobalAppManager.getInstance().getDeviceByPushUID(UID);
            if (null != deviceThatHasTheThisUID) {

                if (deviceThatHasTheThisUID.getPushType() == 0) {
                    if (!deviceThatHasTheThisUID.getIsPushOn()) {
                        try {
                            deviceThatHasTheThisUID.setIsPushOn(true);
                            GlobalAppManager.getInstance().updateDeviceInDB(deviceThatHasTheThisUID);
                        } catch (Exception e) {
                        }
                    }
                }

                if (!deviceThatHasTheThisUID.getIsPushOn()) {
                    isTheDeviceNotExist = true;
                } else {
                    isTheDeviceNotExist = false;
                }
            } else {
                isTheDeviceNotExist = true;
            }
        }

        if (isTheDeviceNotExist) {
            //Close push
            boolean isPushVersion1Final = isPushVersion1;
            // A throwaway Device carries only the push identifiers. Version 1 removes the push by
            // UDP using the handle and UID key; otherwise the token is removed over HTTP. The
            // method returns without waiting for this thread.
            Thread updateToPushServerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                        Device deviceObject = new Device();
                        deviceObject.setIsPushOn(true);
                        deviceObject.setPushUID(uidCopy);
                        deviceObject.setPushUIDKey(uidKeyCopy);
                        deviceObject.setPushHandle(handleCopy);
                        if (isPushVersion1Final) {
                            deviceObject.UDPRemovePushFromServer(false);
                        } else {
                            deviceObject.HTTPRemovePushTokenFromServer(false);
                        }
                }
            });
            updateToPushServerThread.start();
        }

        return isTheDeviceNotExist;
    }

    public static PushAdapter getPushAdapter() {
        if (mAdapter == null) {
            mAdapter = new FCMPushImpl();
        }
        return mAdapter;
    }

    /**
     * Firebase-backed adapter. getToken returns the current instance-ID token, which can be null
     * before Firebase has generated one. getType reports "reo_fcm", and getPushUrl reads the
     * push_http_url string resource.
     */
    public static class FCMPushImpl implements PushAdapter {

        @Override
        public void initPushSdk(Context context) {
            FirebaseApp.initializeApp(context);
        }

        @Override
        public String getToken(Context context) {
            return FirebaseInstanceId.getInstance().getToken();
        }

        @Override
        public String getType() {
            return "reo_fcm";
        }

        @Override
        public String getPushUrl() {
            return Utility.getResString(R.string.push_http_url);
        }
    }
}

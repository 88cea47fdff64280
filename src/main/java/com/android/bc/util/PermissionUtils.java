package com.android.bc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Run-time permissions by request code: the code names the permission and is the request code of
 * the system dialog, so that onRequestPermissionsResult can hand the answer back through
 * requestPermissionsResult.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_CAMERA = 1;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 2;
    public static final int CODE_ACCESS_FINE_LOCATION = 3;
    public static final int CODE_READ_EXTERNAL_STORAGE = 4;

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static final String[] requestPermissions = {
            PERMISSION_RECORD_AUDIO,
            PERMISSION_CAMERA,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
            PERMISSION_ACCESS_FINE_LOCATION,
            PERMISSION_READ_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    private static boolean isValidCode(int requestCode) {
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            Log.e(TAG, "(isValidCode) --- illegal requestCode " + requestCode);
            return false;
        }
        return true;
    }

    public static boolean checkPermission(Context context, int requestCode) {
        if (context == null || !isValidCode(requestCode)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, requestPermissions[requestCode]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the permission is held already (and grant is told so); otherwise asks for it
     * from activity and returns false: the answer comes to activity's onRequestPermissionsResult.
     */
    public static boolean requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        if (activity == null || !isValidCode(requestCode)) {
            return false;
        }
        if (checkPermission(activity, requestCode)) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{requestPermissions[requestCode]}, requestCode);
        return false;
    }

    /** As above, the answer coming to fragment's onRequestPermissionsResult. */
    public static boolean requestPermission(Fragment fragment, int requestCode, PermissionGrant grant) {
        if (fragment == null || fragment.getContext() == null || !isValidCode(requestCode)) {
            return false;
        }
        if (checkPermission(fragment.getContext(), requestCode)) {
            if (grant != null) {
                grant.onPermissionGranted(requestCode);
            }
            return true;
        }
        fragment.requestPermissions(new String[]{requestPermissions[requestCode]}, requestCode);
        return false;
    }

    /** True when the permission is held; otherwise asks for it and returns false. */
    public static boolean checkAndRequestPermission(Activity activity, int requestCode) {
        return requestPermission(activity, requestCode, null);
    }

    /** Hands the system's answer for requestCode to grant. */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (grant == null || !isValidCode(requestCode)) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            grant.onPermissionGranted(requestCode);
        } else {
            grant.onPermissionDenied(requestCode);
        }
    }
}

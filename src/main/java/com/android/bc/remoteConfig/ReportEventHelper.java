/*
 * Sends Firebase Analytics select-content events tagged with a page name and an event name, but
 * only while the current client supports tracking. The tracker is created once in the constructor
 * under that check, and each report checks it again, so reports are dropped silently when tracking
 * is off or no tracker exists.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ReportEventHelper {

    protected FirebaseAnalytics mTracker = null;

    public ReportEventHelper(Context context){
        if(GlobalApplication.getInstance().isCurrentClientSupportTrack())
            mTracker = FirebaseAnalytics.getInstance(context);
    }

    public void reportEvent(String pageName, String eventName) {
        // The support flag is read again on every call, so if it is false now, a tracker created
        // earlier goes unused.
        if(!GlobalApplication.getInstance().isCurrentClientSupportTrack() || null == mTracker)
            return ;

        // A missing event name is checked first; the page name is only checked once the event name
        // passes, and either failure only logs.
        if (null == eventName || TextUtils.isEmpty(eventName)) {
            Log.e(getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
        } else if (null == pageName || TextUtils.isEmpty(pageName)) {
            Log.e(getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
        } else {
            Bundle bundle = new Bundle();

            // The item id is the event name with an "id_" prefix, so "remoteSoundDefault" is sent
            // as "id_remoteSoundDefault".
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_"+eventName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, pageName);

            Log.d(getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
            mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }
}

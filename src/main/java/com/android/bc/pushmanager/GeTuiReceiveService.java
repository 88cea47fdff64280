/*
 * Turns push payloads into either an in-app broadcast or a system notification. onStartCommand
 * copies the start intent's extras into a string map and hands it to onMessage. onMessage drops
 * check messages and posts the rest to the UIHandler. There, any payload with an "alert" value
 * goes to sendAlarmBroadcast when the app's activity is on top, and to sendNotify otherwise.
 * sendNotify builds a tap intent to a configured background activity or WelcomeActivity, and uses
 * a stored sound index to pick both the channel and the sound.
 */
package com.android.bc.pushmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.sysconfig.settings.PushSoundFragment;
import com.android.bc.util.Utility;

import java.util.Map;

public class GeTuiReceiveService extends Service {
    private static final String TAG = "GeTuiReceiveService";
    public static final String PUSH_DATA_KEY_TYPE = "PUSH_DATA_KEY_TYPE";
    public static final String PUSH_DATA_TYPE_CHECK = "check_push";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d(TAG, "onStart: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand: ");

        // Each extra value is cast to String, so every extra must be a String or null. With no
        // extras the map stays empty, and onMessage then does nothing because there is no "alert"
        // entry.
        Bundle args = intent.getExtras();
        ArrayMap<String,String> data = new ArrayMap<>();
        if (args != null)
        {
            for( String key : args.keySet() ) {
                data.put(key, (String)args.get(key));
            }
        }

        onMessage(data);

        // START_NOT_STICKY means the system does not recreate this service with a null intent
        // after the process is killed. That matters because getExtras above is called on the
        // intent without a null check.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A payload whose PUSH_DATA_KEY_TYPE is "check_push" is dropped before any work. Everything
     * else runs later through the UIHandler singleton, where payloads without an "alert" value are
     * ignored.
     */
    protected void onMessage(final Map<String, String> data) {
        String isCheckString = data.get(PUSH_DATA_KEY_TYPE);
        if (isCheckString != null && isCheckString.equals(PUSH_DATA_TYPE_CHECK))
        {
            return;
        }

        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Broadcast when the app is in front, otherwise show a notification
                if (data.get("alert") != null) {
                    if (GlobalApplication.getInstance().getIsTopActivity(GeTuiReceiveService.this)) {
                        sendAlarmBroadcast(data);
                    }
                    else {
                        sendNotify(data);
                    }
                }
            }
        });
    }

    /**
     * Every payload entry is copied into an intent with the app's broadcast action, plus
     * RECEIVE_PUSH_ON_FOREGROUND=true. setPackage limits delivery to this app's own receivers.
     */
    private void sendAlarmBroadcast(Map<String, String> data) {
        Intent intent = new Intent();
        intent.setAction(AppClient.getBroadcastName());
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        intent.putExtra("RECEIVE_PUSH_ON_FOREGROUND", true);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendNotify(Map<String, String> data){
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // The target class is loaded by name. A null name or an unloadable class leaves it null,
        // and WelcomeActivity is used instead.
        Class<?> goBackgroundClass = null;
        String goBackgroundActivityName = GlobalApplication.getInstance().getGoBackgroundActivityName();

        if (goBackgroundActivityName != null) {
            try {
                goBackgroundClass = Class.forName(goBackgroundActivityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (goBackgroundClass == null) {
            goBackgroundClass = WelcomeActivity.class;
        }
        Intent notificationIntent = new Intent(this, goBackgroundClass);
        notificationIntent.setAction(AppClient.getBroadcastName());
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setFlags replaces any earlier flags with CLEAR_TASK, and NEW_TASK and CLEAR_TOP are then
        // added. CLEAR_TASK only takes effect together with NEW_TASK, so a tap opens the target in
        // a fresh task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (String key:data.keySet()) {
            notificationIntent.putExtra(key, data.get(key));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are replaced by the latest payload.
        android.app.PendingIntent noPendingIntent = android.app.PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        // The stored index defaults to 0. It picks the channel id from SOUNDS_EXACT and, further
        // down, the sound, so it must be a valid index into SOUNDS_EXACT.
        int soundIndex = (Integer)Utility.getShareFileData(this, "SHARE_FILE_KEY_PUSH_SOUND", Integer.valueOf(0));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PushSoundFragment.SOUNDS_EXACT[soundIndex])
                .setAutoCancel(true)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("alert"))
                .setContentIntent(noPendingIntent)
                .setSmallIcon(R.drawable.push)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        AudioManager volMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (volMgr != null) {
            // Silent mode clears vibration, while vibrate and normal modes both add the default
            // vibration. Any other mode leaves the notification unchanged.
            switch (volMgr.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    notification.vibrate = null;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    break;
            }

            // The first three sounds are bundled resources, the rest use the system default
            if (soundIndex < 3) {
                Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + PushSoundFragment.SOUNDS_ID[soundIndex]);
                notification.sound = sound;
            }
            else {
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // Opaque blue LED with a 5000 ms on-time.
            notification.ledARGB = 0xFF0000FF;
            notification.ledOnMS = 5000;

            // Fixed id 0 makes each new push replace the previous notification instead of
            // stacking. Nothing is posted when the AudioManager is unavailable, because this call
            // sits inside that null check.
            notificationManager.notify(0, notification);
        }

    }
}

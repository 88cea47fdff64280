/*
 * Registers six high-importance notification channels on Android O and newer, each bound to a
 * sound: a bundled raw resource or the system default notification tone. A notification picks its
 * sound by passing a channel id to the builder. All channels share one visible name. The calls can
 * run on every start, because creating a channel whose id already exists does not replace its
 * sound.
 */
package com.android.bc.global;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class NotificationHelper {
    private static final String CHANNEL_NAME = "Default Channel";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";

    public static void adaptNotification(final Context base) {
        // Notification channels exist only from API 26; on older versions nothing is registered
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An android.resource URI of the form package/resource-id points at a raw file bundled
            // in the app, so the platform can play it for the channel.
            Uri soundUriClassic = Uri.parse("android.resource://" + base.getPackageName() + "/" + R.raw.push);
            Uri soundUriViolent = Uri.parse("android.resource://" + base.getPackageName() + "/" + R.raw.violent);
            Uri soundUriSlight = Uri.parse("android.resource://" + base.getPackageName() + "/" + R.raw.slight);
            Uri soundUriWav = Uri.parse("android.resource://" + base.getPackageName() + "/" + R.raw.bcorange);
            Uri soundUriSystem = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (null != soundUriClassic) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                // The default channel's id comes from a string resource rather than a literal, and
                // this channel gets the bcorange sound.
                NotificationChannel channelDefault = new NotificationChannel(Utility.getResString(R.string.default_notification_channel_id),
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                //the first param is the id,which will use by build method
                NotificationChannel channelViolent = new NotificationChannel("violent", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                // "push.wav" and "classic" are separate ids with the same classic sound, so
                // notifications posted under either id sound the same.
                NotificationChannel channel4 = new NotificationChannel("push.wav", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                NotificationChannel channel5 = new NotificationChannel("slight", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                //Push.wav is Classic Audio
                NotificationChannel channel6 = new NotificationChannel("classic", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                NotificationChannel defaultWavChannel = new NotificationChannel("system", CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);

                channelViolent.setSound(soundUriViolent, audioAttributes);
                channel5.setSound(soundUriSlight, audioAttributes);
                channel6.setSound(soundUriClassic, audioAttributes);
                channel4.setSound(soundUriClassic, audioAttributes);
                channelDefault.setSound(soundUriWav, audioAttributes);
                // The "system" channel uses the device's default notification tone instead of a
                // bundled file.
                defaultWavChannel.setSound(soundUriSystem, audioAttributes);

                NotificationManager mNotificationManager = (NotificationManager)
                        base.getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.createNotificationChannel(channelViolent);
                mNotificationManager.createNotificationChannel(channel4);
                mNotificationManager.createNotificationChannel(channelDefault);
                mNotificationManager.createNotificationChannel(channel5);
                mNotificationManager.createNotificationChannel(channel6);
                mNotificationManager.createNotificationChannel(defaultWavChannel);
            }
        }
    }

}

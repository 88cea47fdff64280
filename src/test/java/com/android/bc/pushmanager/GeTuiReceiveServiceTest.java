/*
 * Starts the push receive service with an intent carrying alert, title and UID extras and lets the
 * main looper run. The notification posted with id 0 must then show the alert as its text, and its
 * content intent must open WelcomeActivity carrying the same UID, so a tap leads back to the
 * pushed device.
 */
package com.android.bc.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.bc.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push handed to the service while the app is not in front becomes a notification that opens the launcher with the push. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiveServiceTest {

    @Test
    public void pushInBackgroundBecomesNotification() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, GeTuiReceiveService.class);
        push.putExtra("alert", "Motion detected");
        push.putExtra("title", "Garage");
        push.putExtra("UID", "95270000ABCDEF12");

        // create() then startCommand(flags 0, startId 1) hands the push intent to the service's
        // onStartCommand.
        Robolectric.buildService(GeTuiReceiveService.class, push).create().startCommand(0, 1);
        // Runs any work the service posted to the main thread before the notification is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification with id 0; it is null if none was posted, which assertNotNull
        // catches.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("Motion detected", shadowOf(notification).getContentText().toString());
        // The intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("95270000ABCDEF12", opens.getStringExtra("UID"));
    }
}

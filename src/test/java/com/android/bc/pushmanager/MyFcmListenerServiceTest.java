/*
 * Feeds FCM messages to the listener service and collects the broadcasts it sends with the app's
 * alarm action. An alarm message must give exactly one such broadcast that carries the alert and
 * UID, is marked as received in the foreground and is limited to the app's own package. A message
 * whose type is the check type must give none.
 */
package com.android.bc.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.bc.info.AppClient;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An FCM alarm message becomes the app's in-app alarm broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    /**
     * Builds and creates the service, passes it a RemoteMessage made from the bundle and idles the
     * main looper. It then keeps only the application's sent broadcasts whose action is
     * AppClient.getBroadcastName().
     */
    private List<Intent> alarmBroadcasts(Bundle payload) {
        Application app = RuntimeEnvironment.getApplication();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(payload));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppClient.getBroadcastName().equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void alarmMessageIsBroadcastInApp() {
        Bundle payload = new Bundle();
        payload.putString("alert", "Motion detected");
        payload.putString("UID", "95270000ABCDEF12");
        payload.putString("from", "sender");

        List<Intent> sent = alarmBroadcasts(payload);

        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("Motion detected", intent.getStringExtra("alert"));
        assertEquals("95270000ABCDEF12", intent.getStringExtra("UID"));
        assertTrue(intent.getBooleanExtra(MyFcmListenerService.RECEIVE_PUSH_ON_FOREGROUND, false));
        // The broadcast names the app's own package, so only this app receives it.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
    }

    @Test
    public void checkPushIsDropped() {
        Bundle payload = new Bundle();
        payload.putString("alert", "check");
        // Same alert field, but the type key is set to the check type, which the service must not
        // turn into an alarm.
        payload.putString(PushManager.PUSH_DATA_KEY_TYPE, PushManager.PUSH_DATA_TYPE_CHECK);

        assertTrue(alarmBroadcasts(payload).isEmpty());
    }
}

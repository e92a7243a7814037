/*
 * Runs GCMIntentService under Robolectric and calls its callbacks directly. A received push
 * becomes a notification whose id comes from the message; it is titled with the app name and opens
 * RunTheLand. A PUSH_ON preference of false suppresses the notification, and an empty registration
 * id is not marked registered on the server.
 */
package com.meldator.rl4kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private GCMIntentService service;

    @Before
    public void setUp() {
        // setupService creates the service, so onMessage can be called with the service itself as
        // context.
        service = Robolectric.setupService(GCMIntentService.class);
    }

    private Intent push() {
        // The text goes under msg and the notification id, as a string, under id; "7" is looked up
        // as notification 7.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("msg", "Come back");
        intent.putExtra("id", "7");
        return intent;
    }

    private Notification notification(int id) {
        // The notification manager's shadow keeps posted notifications by id and gives null when
        // none was posted.
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void pushShowsANotificationTitledWithTheAppName() {
        service.onMessage(service, push());

        Notification notification = notification(7);
        assertEquals("RunTheLand", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Come back", notification.tickerText.toString());
        // Tapping the notification opens RunTheLand.
        assertEquals(RunTheLand.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushOffShowsNothing() {
        // commit writes synchronously, so the switch is off before onMessage reads it.
        service.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("PUSH_ON", false).commit();
        service.onMessage(service, push());

        assertNull(notification(7));
    }

    @Test
    public void emptyRegistrationIdIsNotRegistered() {
        // An empty id leaves the server registration flag false.
        service.onRegistered(service, "");

        assertFalse(GCMRegistrar.isRegisteredOnServer(service));
    }
}

/*
 * Tests push registration and incoming messages through GCMIntentService. Registration is driven
 * by launching the app, taking the service intent it starts and running the service with it, as
 * the push service would. The outcome is read from the registered and DEVICE_TOKEN preferences and
 * from the stub server's record of registrations. The message cases run the service directly with
 * message intents and read the notification posted under id 1.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** J12 push registration (needs the server of stubs/server running) and J13 push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = Host.install();
        prefs = app.getSharedPreferences("photomirror", Context.MODE_PRIVATE);
    }

    /** Launches the app and, as the push service does, hands the registration to GCMIntentService. */
    private void launchAndDeliverRegistration() throws Exception {
        Host.launch();
        Host.await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void registrationReachesTheAlertsServerAndIsRememberedOrRefused() throws Exception {
        // The device id ends in a time-based tail so that this run's registration can be found
        // among earlier ones on the server.
        String deviceId = "35824005" + System.nanoTime() % 10000000;
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        launchAndDeliverRegistration();
        // registered becomes the string true once the server accepts the registration. The token
        // stored under DEVICE_TOKEN must equal the one the registrar holds.
        Host.await(() -> "true".equals(prefs.getString("registered", null)));
        String token = GCMRegistrar.getRegistrationId(app);
        assertEquals(token, prefs.getString("DEVICE_TOKEN", null));
        String recorded = new Scanner(new URL("http://127.0.0.1:1337/registrations").openStream()).useDelimiter("\\A").next();
        // The server's record must contain the token, the platform, the app id and the device id
        // as fields in this order.
        assertTrue(recorded, recorded.contains("{\"device_token\":\"" + token + "\",\"platform\":\"android\",\"app_id\":\"115\",\"device_id\":\"" + deviceId + "\""));

        // A second launch after a successful registration starts no service. The 500 ms real-time
        // sleep gives any start a chance to be recorded.
        Host.launch();
        Thread.sleep(500);
        assertNull(shadowOf(app).peekNextStartedService());

        // With no device id and the flag cleared, registration runs again and its outcome is
        // stored as the string false.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        prefs.edit().remove("registered").commit();
        launchAndDeliverRegistration();
        Host.await(() -> "false".equals(prefs.getString("registered", null)));
    }

    @Test
    public void messagesBecomeNotificationsThatOpenTheirTarget() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Each case pairs an extramessage value with the target it should open. A package name
        // opens its store page, a www host opens over http, and any other text or no value opens
        // the splash screen.
        String[][] cases = {{"com.some.app", "market://details?id=com.some.app"},
                {"www.some.site", "http://www.some.site"}, {"hello", null}, {null, null}};
        for (int i = 0; i < cases.length; i++) {
            final String text = "News " + i;
            Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", text)
                    .putExtra("notification_title", "Photo Mirror").putExtra("extramessage", cases[i][0]);
            Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
            // Every message reuses notification id 1, so the wait also checks the content text to
            // know that this case's notification has replaced the previous one.
            Host.await(() -> shadowOf(manager).getNotification(1) != null
                    && text.equals(shadowOf(shadowOf(manager).getNotification(1)).getContentText()));
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("Photo Mirror", shadowOf(notification).getContentTitle());
            Intent target = shadowOf(notification.contentIntent).getSavedIntent();
            // The message text also travels in the NotificationMessage extra of the intent that
            // the notification opens.
            assertEquals(text, target.getStringExtra("NotificationMessage"));
            if (cases[i][1] != null) {
                assertEquals(Intent.ACTION_VIEW, target.getAction());
                assertEquals(cases[i][1], target.getDataString());
            } else {
                assertEquals(SplashSCREEN.class.getName(), target.getComponent().getClassName());
            }
        }
    }
}

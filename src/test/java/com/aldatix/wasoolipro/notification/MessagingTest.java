/*
 * Tests push handling by building a RemoteMessage from string pairs, passing it straight to a
 * freshly created MyMessagingService, and reading back the notification posted under id 0 from
 * Robolectric's NotificationManager shadow. Each test checks the notification's title, text and
 * icons, its channel, and the intent its PendingIntent would fire. Two tests also resolve an
 * action in the app's own package, which confirms that the manifest routes messaging events and
 * job dispatch to the expected services. A message that should be dropped shows up as a null
 * notification.
 */
package com.aldatix.wasoolipro.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.service.NotificationScheduler;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Jobs 21 and 22: push messages posting their notifications, and the job service. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void urlMessageOpensItsUrl() {
        // A "url" type opens its own url value through ACTION_VIEW.
        Notification posted = receive("type", "url", "title", "Offer", "message", "Half off", "url", "https://example.org/offer");
        assertShows(posted, "Offer", "Half off");
        Intent opens = opens(posted);
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://example.org/offer", opens.getDataString());
    }

    @Test
    public void appMessageOpensMainScreen() {
        Notification posted = receive("type", "app", "title", "Due today", "message", "3 EMIs");
        assertShows(posted, "Due today", "3 EMIs");
        assertEquals(MainActivity.class.getName(), opens(posted).getComponent().getClassName());
        // Besides being named on the notification, the "global" channel must actually have been
        // created in the manager.
        assertEquals("global", posted.getChannelId());
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("global"));
    }

    @Test
    public void fbMessageOpensThePage() {
        Notification posted = receive("type", "fb", "title", "Follow us", "message", "New post");
        assertShows(posted, "Follow us", "New post");
        // A "fb" type ignores any url and opens the fixed page AppLinks holds.
        assertEquals(AppLinks.FACEBOOK_URL, opens(posted).getDataString());
    }

    @Test
    public void notificationMessagePostsOnGlobalChannel() {
        // Resolving the messaging action within this package shows which service the manifest
        // registers; get(0) throws if none is found.
        List<ResolveInfo> services = context().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName()), 0);
        assertEquals(MyMessagingService.class.getName(), services.get(0).serviceInfo.name);
        // The gcm.notification.* keys are the form in which a notification payload, rather than
        // data, arrives in the delivered bundle.
        Notification posted = receive("gcm.notification.title", "Hello", "gcm.notification.body", "Welcome");
        assertShows(posted, "Hello", "Welcome");
        assertEquals("global", posted.getChannelId());
        assertEquals(MainActivity.class.getName(), opens(posted).getComponent().getClassName());
    }

    @Test
    public void version22AndUnknownTypesPostNothing() {
        // The null comes from getNotification(0) finding nothing posted, so version "22"
        // suppresses even a known type.
        assertNull(receive("type", "app", "title", "Old", "message", "Skip", "version", "22"));
        assertNull(receive("type", "video", "title", "Other", "message", "Skip"));
    }

    @Test
    public void jobServiceIsRegisteredAndRunsJobs() {
        List<ResolveInfo> services = context().getPackageManager().queryIntentServices(
                new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(context().getPackageName()), 0);
        assertEquals(NotificationScheduler.class.getName(), services.get(0).serviceInfo.name);
        NotificationScheduler scheduler = Robolectric.buildService(NotificationScheduler.class).create().get();
        // Per the JobService contract, false from onStartJob means no work is left running, and
        // true from onStopJob asks for the job to be retried.
        assertFalse(scheduler.onStartJob(null));
        assertTrue(scheduler.onStopJob(null));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Hands the service a message as delivered (key, value, ...); returns the notification it posted
    private static Notification receive(String... keysAndValues) {
        Bundle delivery = new Bundle();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            delivery.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(delivery));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so this returns null when the service posted nothing or posted under
        // another id.
        return shadowOf(manager).getNotification(0);
    }

    private static void assertShows(Notification posted, String title, String text) {
        assertEquals(title, posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is compared by resource id; the large icon is checked only for being
        // present.
        assertEquals(R.drawable.ic_notifications_black_24dp, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
    }

    private static Intent opens(Notification posted) {
        // Reads the intent the PendingIntent was built with, without sending it.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }
}

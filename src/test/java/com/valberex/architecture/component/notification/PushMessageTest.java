/*
 * Delivers a push to MyFirebaseMessagingService under Robolectric, using an intent that carries a
 * notification body and a messageDetailUrl extra. It then reads the notification posted to the
 * shadow NotificationManager: the title is the app's label, the text is the body, and the content
 * intent opens MainActivity_ with the same URL.
 */
package com.valberex.architecture.component.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.notification.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: a push message becomes a notification that opens the main screen on the message. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void messageBecomesNotificationOpeningTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // The action is the messaging event the service is started with. The body goes under the
        // notification-body key, and messageDetailUrl travels as a plain data extra.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", "Anna liked your trip")
                .putExtra("messageDetailUrl", "http://127.0.0.1/messages/7");
        // Creating the service and calling startCommand hands it the intent as if the system had
        // started it.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; this test posts only one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Anna liked your trip", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shadow's saved intent is the one that tapping the notification would send.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/messages/7", opened.getStringExtra("messageDetailUrl"));
    }
}

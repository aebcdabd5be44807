/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification. On Android O and
 * later, onCreate registers a low-importance channel that every built notification names by id.
 * onMessageReceived chooses the target intent from the click action, or else the main activity. It
 * copies the data payload into extras and takes the title and body from literal text or from
 * string resources named by localization keys. It posts every notification under one fixed id, so
 * a new message replaces the previous one.
 */
package com.valberex.architecture.component.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity_;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The same id is used to create the channel and in setChannelId, so the two must stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "misc";

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26, so older versions skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent i;
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        // The click action is used as an intent action string, so the activity registered for that
        // action opens.
        if (remoteNotification != null && remoteNotification.getClickAction() != null) {
            i = new Intent(remoteNotification.getClickAction());
        }else{
            Utils.loge("RemoteMessage missing action : " + remoteMessage);
            i = new Intent(MyFirebaseMessagingService.this, MainActivity_.class);
        }
        // Each data payload entry becomes a String extra, which the opened activity can read.
        for(Map.Entry<String,String> entry : remoteMessage.getData().entrySet())
            i.putExtra(entry.getKey(), entry.getValue());

        String title = remoteNotification != null ? remoteNotification.getTitle() : null;
        String body = remoteNotification != null ? remoteNotification.getBody() : null;
        String titleLocKey = remoteNotification != null ? remoteNotification.getTitleLocalizationKey() : null;
        String[] titleLocArgs = remoteNotification != null ? remoteNotification.getTitleLocalizationArgs() : null;
        String bodyLocKey = remoteNotification != null ? remoteNotification.getBodyLocalizationKey() : null;
        String[] bodyLocArgs = remoteNotification != null ? remoteNotification.getBodyLocalizationArgs() : null;

        // Title fallback order: the literal title first, then the string resource named by
        // titleLocKey formatted with its args, then the app label. For example, a missing title
        // with a key that matches no resource resolves to id 0 and ends at getAppName.
        if (title == null) {
            int titleId = 0;
            if (titleLocKey != null) {
                // getIdentifier returns 0 when no string resource has that name, which sends the
                // code to the fallback.
                titleId = getResources().getIdentifier(titleLocKey,
                        "string",
                        getPackageName());
            }
            if (titleId != 0) {
                title = getResources().getString(titleId,
                        (Object[]) titleLocArgs);
            }else{
                title = getAppName();
            }
        }

        // Unlike the title, the body has no final fallback, so it can stay null and the
        // notification then shows no text.
        if (body == null) {
            int bodyID = 0;
            if (bodyLocKey != null) {
                bodyID = getResources().getIdentifier(bodyLocKey,
                        "string",
                        getPackageName());
            }
            if (bodyID != 0) {
                body = getResources().getString(bodyID,
                        (Object[]) bodyLocArgs);
            }
        }

        // Sound is enabled only when the notification's sound field is exactly "default". It then
        // selects DEFAULT_ALL, which covers sound, vibration and lights; any other value selects
        // no defaults.
        boolean sound = remoteNotification != null && remoteNotification.getSound() != null
                && remoteNotification.getSound().equals("default");

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the target's declared parent activities, so Back from the opened screen goes
        // through them instead of leaving the app.
        stackBuilder.addNextIntentWithParentStack(i);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this message's data.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setSmallIcon(getResources().getIdentifier("ic_notification_icon", "drawable", getPackageName()))
                .setAutoCancel(true)
                .setDefaults(sound ? Notification.DEFAULT_ALL : 0)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();

        NotificationManagerCompat.from(getApplicationContext()).notify(123, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The same string serves as the channel's name and description. Low importance means the
        // notification does not make a sound by default.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.text_default_notification_category_title), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(getString(R.string.text_default_notification_category_title));
        notificationChannel.setShowBadge(false);
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // requireNonNull throws if the system returns no NotificationManager, instead of skipping
        // channel creation without notice.
        Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
    }

    /**
     * Returns the label from the package manager, or "(unknown)" when the app's own package cannot
     * be resolved.
     */
    private String getAppName() {
        final PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }
}

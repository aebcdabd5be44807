/*
 * Supplies the trip-recording notification for the base recording service, but only when the
 * starting intent asked for one. onStartCommand reads a boolean extra into a field before handing
 * over to the superclass. getNotification checks that field and returns null when it is off.
 * Otherwise it returns a builder that shows distance and duration and opens the main activity.
 */
package com.valberex.architecture.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.triprecording.service.TripRecordingService;

public class TripRecordingViewService extends TripRecordingService
{
    public static final String EXTRA_SHOW_NOTIFICATION = "com.valberex.architecture.service" +
            ".TripRecordingViewService.EXTRA_SHOW_NOTIFICATION";
    /**
     * A start intent that has extras but not this key resets the flag to false; an intent with no
     * extras at all keeps the previous value.
     */
    private boolean showNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                showNotification = extras.getBoolean(EXTRA_SHOW_NOTIFICATION);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public Notification.Builder getNotification(String distanceValueAsString, String distanceAsStringUnit, String tripDuration)
    {
        if (!showNotification)
        {
            return null;
        }
        // For example, "12.5", "km" and "00:42:10" give "12.5 km | 00:42:10".
        String text = String.format("%s %s | %s", distanceValueAsString,
                distanceAsStringUnit, tripDuration);
        return new Notification.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.text_recording_trip))
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher))
                .setContentIntent(PendingIntent.getActivity(this,
                        0, MainActivity_.intent(this).get(), 0));
    }
}

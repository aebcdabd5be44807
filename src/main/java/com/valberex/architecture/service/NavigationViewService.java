/*
 * Builds the navigation notification for the base navigation service. The destination name becomes
 * the title, and the remaining distance, its unit and the arrival time form one line of text.
 * Tapping the notification opens the main activity.
 */
package com.valberex.architecture.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.navigation.info.service.NavigationService;

public class NavigationViewService extends NavigationService
{

    @Override
    public Notification.Builder createNavigationNotification(String destinationName, String eta,
                                                             String distanceToDestination, String unit)
    {
        // For example, distance "4.2", unit "km" and ETA "15 min" give "DTD: 4.2 km ETA: 15 min".
        String text = String.format("DTD: %s %s ETA: %s", distanceToDestination, unit, eta);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(destinationName);
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        builder.setContentText(text);
        builder.setContentIntent(PendingIntent
                .getActivity(this, 0, new Intent(this, MainActivity_.class), 0));
        return builder;
    }
}

/*
 * Returns a notification builder for navigation from preformatted destination, arrival, distance
 * and unit texts.
 */
package com.valberex.architecture.component.navigation.info.service;

import android.app.Notification;

public interface NavigationServiceNotificationPresenter {
    Notification.Builder createNavigationNotification(String destinationName, String eta, String distanceToDestination, String unit);
}

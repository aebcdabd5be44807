package com.valberex.architecture.component.triprecording.service;

import android.app.Notification;

public interface TripRecordingViewPresenter {
    /**
     * The trip notification for distance, its unit and duration, or null when none is shown.
     */
    Notification.Builder getNotification(String distance, String distanceUnit, String duration);
}

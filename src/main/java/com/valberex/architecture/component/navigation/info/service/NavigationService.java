/*
 * Runs navigation as an Android service that shows a foreground notification while a route is
 * active. onCreate registers the notification channel on Android O and later. afterInject marks
 * navigation as running and announces the start, and onDestroy announces the stop, clears the
 * destination and marks navigation as stopped. bindModels attaches one listener to the navigation
 * info and state models, and that listener posts or removes the foreground notification on each
 * change. Clients that bind receive a Binder whose getService returns this running instance.
 */
package com.valberex.architecture.component.navigation.info.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.valberex.architecture.R;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.shared.DebugStateModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class NavigationService extends BaseService implements NavigationServiceNotificationPresenter {
    /**
     * Formats only the hour and minute on a 24-hour clock, so an arrival after midnight shows only
     * the time of day.
     */
    private static final SimpleDateFormat ETA_DATE_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * startForeground is always called with this same id, so each data change replaces the one
     * navigation notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 207;
    /**
     * The same id names the channel in createNotificationChannel and is set on every builder, so
     * the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "navigation";

    protected NavigationInfoModel navigationInfoModel;
    protected NextTurnInfoModel nextTurnInfoModel;
    protected NavigationStateModel navigationStateModel;
    protected RouteCalculationStartModel routeCalculationStartModel;
    protected RouteCalculationDestinationModel routeCalculationDestinationModel;
    protected RouteCalculationAddressModel routeCalculationAddressModel;
    protected DebugStateModel debugStateModel;

    private final ObservableListener navigationNotificationBinder = new ObservableListener() {

        @Override
        public void onDataChanged() {
            // The notification is shown only while navigation is active and info is available; in
            // every other case the else branch runs, and stopForeground(true) also removes the
            // notification.
            if (navigationStateModel.getData() && navigationInfoModel.isDataAvailable()) {
                Notification.Builder builder = createNavigationNotification(
                        routeCalculationAddressModel.getData(),
                        millisToEta(navigationInfoModel.getData().getTimeToDestination()),
                        unitPrinter.printLongDistance(navigationInfoModel.getData().getDistanceToDestination()),
                        unitPrinter.printLongDistanceUnit()
                );
                // Channels exist only from Android O, so older versions post the notification
                // without one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                }
                startForeground(NOTIFICATION_ID, builder.build());
            } else {
                stopForeground(true);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Creating the channel before any notification is posted lets startForeground use it on O
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    protected void afterInject() {
        super.afterInject();

        // Runs after injection, so the models and topic handler are set before they are used.
        navigationStateModel.setData(true);
        topicHandler.publish(Topic.NAVIGATION_STARTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        topicHandler.publish(Topic.NAVIGATION_STOPPED);
        routeCalculationDestinationModel.clear();
        navigationStateModel.setData(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new NavigationServiceBinder();
    }

    @Override
    protected void bindModels() {
        bind(
                new Observable[]{
                        navigationInfoModel,
                        navigationStateModel
                },
                navigationNotificationBinder
        );
    }

    /**
     * Adds the remaining time to the current clock time, e.g. at 14:50 a value of 1,500,000 ms (25
     * minutes) gives "15:15".
     */
    private String millisToEta(long etaMillis) {
        Date date = new Date();
        date.setTime(date.getTime() + etaMillis);
        return ETA_DATE_FORMAT.format(date);
    }

    /**
     * Low importance keeps the channel silent, and the badge is turned off while the notification
     * stays fully visible on the lock screen.
     */
    private void createNotificationChannel() {
        NotificationChannel navChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                getString(R.string.text_navigation_notification_category_title),
                NotificationManager.IMPORTANCE_LOW
        );
        navChannel.setDescription(getString(R.string.text_navigation_notification_category_description));
        navChannel.setShowBadge(false);
        navChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.createNotificationChannel(navChannel);
    }

    /**
     * Returns the running service object itself, so a bound client calls its methods directly.
     */
    class NavigationServiceBinder extends Binder {
        public NavigationService getService() {
            return NavigationService.this;
        }
    }
}

/*
 * Runs a whole trip recording through the main screen. The start button asks for the recording
 * service; the test builds and starts that service itself from the requested intent. It then feeds
 * two location fixes and checks the recording state, the foreground notification and the stop
 * button. Stopping opens the trip-saving panel, whose duration keeps ticking until the test
 * destroys the service. Destroying the service clears the recording state and the notification.
 */
package com.valberex.architecture.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.view.map.MapViewNavigationTest;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;


/** J36: a trip recorded from the top bar, with its notification, until it is stopped there. */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingViewServiceTest {


    @Test
    public void tripIsRecordedWithNotificationUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        main.findViewById(R.id.bStartTripRecording).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service; building it from that same intent and
        // calling onStartCommand is what actually runs it.
        ServiceController<TripRecordingViewService_> service = Robolectric.buildService(TripRecordingViewService_.class, start).create().startCommand(0, 1);
        // Runs what the start posted to the main thread before the state and the stop button are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TripRecordingStateModel_.getInstance_(app).getData());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bStopTripRecording).getVisibility());

        MapViewNavigationTest.moveTo(main, 46.0500, 14.5000);
        MapViewNavigationTest.moveTo(main, 46.0520, 14.5000);
        // Each fix adds one point.
        assertEquals(2, TripRecordingModel_.getInstance_(app).latLngsSize());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(main.getString(R.string.text_recording_trip), shadowOf(notification).getContentTitle());
        // The two fixes lie 0.002 degrees of latitude apart, about 0.22 km, which is shown with
        // one decimal as 0.2 km before the separator.
        assertTrue(shadowOf(notification).getContentText().toString(), shadowOf(notification).getContentText().toString().startsWith("0.2 km | "));

        main.findViewById(R.id.bStopTripRecording).performClick();
        // Stopping is only recorded here; the service stays alive until the destroy call below.
        assertEquals(TripRecordingViewService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service ticks on until it is destroyed; its ticks reach the opened, laid-out trip-saving panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView duration = main.findViewById(R.id.tvDuration);
        String shown = duration.getText().toString();
        // Moving the clock 5 s makes the next tick show a different duration; waitFor polls until
        // it does.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        MainTestSupport.waitFor(() -> !shown.equals(duration.getText().toString()));
        service.destroy();
        // Destroying the service ends the recording and removes its notification.
        assertFalse(TripRecordingStateModel_.getInstance_(app).getData());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.tripSavingFragmentContainer));
    }
}

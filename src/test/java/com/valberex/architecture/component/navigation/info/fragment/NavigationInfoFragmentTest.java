/*
 * Runs navigation end to end on the main screen: a place added to the stub backend is searched by
 * name, one of two routes is chosen and started, the next turn and foreground notification are
 * checked, and arrival ends everything. Robolectric does not run started services by itself. The
 * test reads the start intents from the shadow application and builds NavigationViewService_ from
 * the first one. It also checks the order of start and stop requests: navigation comes before trip
 * recording in both.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valberex.architecture.BaseViewViewPagerAdapter;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.view.map.MapViewNavigationTest;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.service.NavigationViewService_;
import com.valberex.architecture.service.TripRecordingViewService_;
import com.valberex.architecture.view.navigationinfo.RouteInfoViewPagerItem;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.NavigationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * J34/J35 from the main screen: a destination searched by name gives routes, the chosen one is
 * navigated with the next turn and the notification shown, and arrival ends the navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationInfoFragmentTest {


    @Test
    public void destinationByNameIsNavigatedToArrival() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The place is added before sign-in, so the search for "castle" finds exactly one
        // suggestion.
        Backend.start().module(NavigationApi.class).addPlace("Castle Hill, Ljubljana", 46.0580, 14.5100);
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        MapViewNavigationTest.moveTo(main, 46.0500, 14.5000);

        main.findViewById(R.id.bNavigationSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView search = main.findViewById(R.id.etAddress);
        search.setText("castle");
        // Advances the main clock one second so delayed work triggered by the text change can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainTestSupport.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
        // Calls the listener directly for position 0, the only suggestion, with no view or parent.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ViewPager pager = main.findViewById(R.id.pager);
        MainTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        // the routes come in any order: the one going north, then turning right, is chosen
        BaseViewViewPagerAdapter routes = (BaseViewViewPagerAdapter) pager.getAdapter();
        // If the second step of route 0's first leg turns right, route 0 is chosen; otherwise
        // route 1 is.
        int north = "right".equals(((RouteInfoViewPagerItem) routes.getItem(0)).getRouteDetails().getDirectionsRoute()
                .legs().get(0).steps().get(1).maneuver().modifier()) ? 0 : 1;
        pager.setCurrentItem(north);
        shadowOf(Looper.getMainLooper()).idle();
        routes.getItem(north).findViewById(R.id.bStart).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NavigationViewService_.class.getName(), started.getComponent().getClassName());
        assertEquals(TripRecordingViewService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is built from the captured intent and sent one start command with flags 0
        // and start id 1.
        ServiceController<NavigationViewService_> service = Robolectric.buildService(NavigationViewService_.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // A fix just north of the start, after which the next turn text must begin with "Turn
        // right".
        MapViewNavigationTest.moveTo(main, 46.0510, 14.5001);
        TextView nextTurn = main.findViewById(R.id.tvNavigationInfo);
        assertTrue(nextTurn.getText().toString(), nextTurn.getText().toString().startsWith("Turn right"));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Castle Hill, Ljubljana", shadowOf(notification).getContentTitle());
        // The text must end in ETA followed by two digits, a colon and two digits, after a DTD
        // part.
        assertTrue(shadowOf(notification).getContentText().toString().matches("DTD: .* ETA: \\d\\d:\\d\\d"));

        // arrival stops the navigation and the trip recording, and offers to save the trip
        MapViewNavigationTest.moveTo(main, 46.0580, 14.5099);
        // Navigation is the first service asked to stop, and it is destroyed by hand so its
        // teardown runs before the navigation state is checked.
        assertEquals(NavigationViewService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(NavigationStateModel_.getInstance_(app).getData());
        // The trip recording service is asked to stop after navigation, and the trip saving
        // fragment is then present.
        assertEquals(TripRecordingViewService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.tripSavingFragmentContainer));
    }
}

/*
 * Tests the trip detail screen with a trip uploaded through the app's own TripSavingHelper.
 * uploadTrip fills a RecordedTrip with a three-point route and per-point values, saves it for the
 * signed-in user and returns the backend's record of it. Each test opens TripDetailActivity_ on
 * that trip's backend URL and waits for the seven rows of the left metric column. It then touches
 * the graph to bring up the callout and reads its texts. SocialTestSupport supplies sign-in, the
 * backend, the wait helper and the backend's trip list.
 */
package com.valberex.architecture.activity.tripdetail;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.maps.MapView;
import com.valberex.architecture.R;
import com.valberex.architecture.UnitPrinterHandler_;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.TripSavingHelper;
import com.valberex.architecture.component.triprecording.TripSavingHelper_;
import com.valberex.architecture.component.triprecording.domain.RecordedTrip;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.widget.TripGraphView;
import com.valberex.stub.backend.UserApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.valberex.architecture.component.events.SocialTestSupport.await;
import static com.valberex.architecture.component.events.SocialTestSupport.backend;
import static com.valberex.architecture.component.events.SocialTestSupport.signIn;
import static com.valberex.architecture.component.events.SocialTestSupport.signOut;
import static com.valberex.architecture.component.events.SocialTestSupport.social;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripDetailActivityTest {

    @After
    public void tearDown() {
        // Signs out after every test so the user and session from signIn do not carry over.
        signOut(RuntimeEnvironment.getApplication());
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private JsonObject uploadTrip() throws Exception {
        RecordedTrip trip = new RecordedTrip();
        // Started ten minutes ago with a duration of 600000 ms, which the screen is expected to
        // show as Duration=0:10:00.
        trip.startTime = System.currentTimeMillis() - 600000;
        trip.polyline = PolyUtil.encode(Arrays.asList(new LatLng(48.1, 11.5), new LatLng(48.105, 11.51), new LatLng(48.11, 11.52)));
        // 1900 is expected to appear as 1.9 km, so the distance is in metres.
        trip.distance = 1900;
        trip.duration = 600000;
        trip.maxSpeed = 27;
        trip.avgSpeed = 11.4;
        // The four lists hold one value per point; the middle point's values (79, 25, 30, 70) are
        // the ones the callout shows when the graph is touched in its middle.
        trip.socs = Arrays.asList(80, 79, 77);
        trip.speeds = Arrays.asList(10d, 25d, 27d);
        trip.torques = Arrays.asList(20d, 30d, 40d);
        trip.cadences = Arrays.asList(60d, 70d, 80d);
        AtomicBoolean done = new AtomicBoolean();
        // The new trip is read at the index equal to the count before saving, so the backend's
        // list must add it at the end.
        int before = social().trips().size();
        // Only a successful upload sets done; the local-storage path does nothing, so a failed
        // upload makes the await below time out.
        TripSavingHelper_.getInstance_(app).save(UserModel_.getInstance_(app).getData(), trip, new TripSavingHelper.SaveListener() {
            public void uploadedSuccessfully() {
                done.set(true);
            }

            public void uploadFailedStoredLocally(RequestError requestError) {
            }
        });
        await(done::get);
        return social().trips().get(before);
    }

    /**
     * Turns each row of a metric column into "title=value" from its tvTitle and tvValue, for
     * example "Distance=1.9 km".
     */
    private static List<String> texts(LinearLayout column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            texts.add(((TextView) column.getChildAt(i).findViewById(R.id.tvTitle)).getText() + "=" + ((TextView) column.getChildAt(i).findViewById(R.id.tvValue)).getText());
        }
        return texts;
    }

    /** J41 in miles: the graph callout converts the speed only. */
    @Test
    public void calloutKeepsTorqueAndCadenceInMiles() throws Exception {
        signIn(app);
        String url = backend.baseUrl + UserApi.BASE + "/trips/" + uploadTrip().get("id").getAsLong();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        TripDetailActivity activity = Robolectric.buildActivity(TripDetailActivity_.class, TripDetailActivity_.intent(app).tripDetailUrl(url).get()).setup().get();
        TripGraphView graph = activity.findViewById(R.id.trip_graph_view);
        // Seven rows in the left column means the trip's metrics have been loaded and bound.
        await(() -> ((LinearLayout) activity.findViewById(R.id.ll_holder_left)).getChildCount() == 7);
        // Called only to create the unit printer before the units change; the returned instance is
        // discarded.
        UnitPrinterHandler_.getInstance_(app);
        UnitSet miles = new UnitSet();
        // Only speedUnit is set; every other field keeps UnitSet's defaults.
        miles.speedUnit = UnitSet.SPEED_MPH;
        UserUnitsModel_.getInstance_(app).setData(miles);
        // A touch at half the graph's width and y 5 lands on the middle of the three points.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, graph.getWidth() / 2f, 5, 0));
        await(() -> activity.findViewById(R.id.callout_data_list) != null && activity.findViewById(R.id.callout_data_list).getWidth() > 0);
        LinearLayout callout = activity.findViewById(R.id.callout_data_list);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < callout.getChildCount(); i++) {
            values.add(((TextView) callout.getChildAt(i)).getText().toString());
        }
        // The default units are restored before the assertion, so this runs whether or not the
        // check passes.
        UserUnitsModel_.getInstance_(app).setData(new UnitSet());
        // Under mph, torque 30 and cadence 70 must keep Nm and RPM unchanged.
        assertTrue(values.toString(), values.containsAll(Arrays.asList("Torque: 30.0Nm", "Cadence: 70.0RPM")));
    }

    /** J41: the trip's metrics and graph show; favourite toggles on the backend; share and delete work; the closed screen releases its map. */
    @Test
    public void tripDetailShowsMetricsFavouritesSharesAndDeletes() throws Exception {
        signIn(app);
        JsonObject trip = uploadTrip();
        long id = trip.get("id").getAsLong();
        String url = backend.baseUrl + UserApi.BASE + "/trips/" + id;
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<TripDetailActivity_> screen = Robolectric.buildActivity(TripDetailActivity_.class, TripDetailActivity_.intent(app).tripDetailUrl(url).get()).setup();
        TripDetailActivity activity = screen.get();

        LinearLayout left = activity.findViewById(R.id.ll_holder_left);
        LinearLayout right = activity.findViewById(R.id.ll_holder_right);
        await(() -> left.getChildCount() == 7);
        // Distance is expected in the right column and duration in the left.
        assertTrue(texts(right).toString(), texts(right).contains("Distance=1.9 km"));
        assertTrue(texts(left).toString(), texts(left).contains("Duration=0:10:00"));
        TripGraphView graph = activity.findViewById(R.id.trip_graph_view);
        assertEquals(View.VISIBLE, graph.getVisibility());

        // Touching the graph shows the point's values on the map in a callout of its own size.
        graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, graph.getWidth() / 2f, 5, 0));
        await(() -> activity.findViewById(R.id.callout_data_list) != null && activity.findViewById(R.id.callout_data_list).getWidth() > 0);
        LinearLayout callout = activity.findViewById(R.id.callout_data_list);
        // The callout's laid-out size must equal the two dimension resources exactly.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_width), callout.getWidth());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.trip_detail_callout_height), callout.getHeight());
        List<String> values = new ArrayList<>();
        for (int i = 0; i < callout.getChildCount(); i++) {
            values.add(((TextView) callout.getChildAt(i)).getText().toString());
        }
        // The trip sets no height, so only the label of the fifth line, values.get(4), is checked.
        assertTrue(values.toString(), values.containsAll(Arrays.asList("Speed: 25.0km/h", "Battery: 79%")) && values.get(4).startsWith("Height: "));

        activity.findViewById(R.id.b_favorite).performClick();
        // Favouriting is checked first in the backend's own trip list, then in the screen swapping
        // its button.
        await(() -> social().trips().stream().anyMatch(t -> t.get("id").getAsLong() == id && t.get("favourite").getAsBoolean()));
        await(() -> activity.findViewById(R.id.b_unfavorite).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.share_trip).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share goes through a chooser; the real share intent is its EXTRA_INTENT, whose text
        // must hold the trip's image path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("/trips/" + id + "/image.png"));

        List<Object> deleted = new ArrayList<>();
        // Subscribed before the delete so the Topic.EVENT_DELETED message is collected; exactly
        // one, the trip id, is expected.
        TopicHandlerImpl_.getInstance_(app).subscribe(Topic.EVENT_DELETED, deleted::add);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
        // The first toolbar menu item is taken to be delete; performIdentifierAction runs it as if
        // tapped.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        await(activity::isFinishing);
        // Casting to Object boxes the long to a Long, so the expected list holds a single Long.
        assertEquals(Arrays.asList((Object) id), deleted);
        assertTrue(social().trips().stream().noneMatch(t -> t.get("id").getAsLong() == id));

        // the closed screen releases its map
        MapView map = activity.findViewById(R.id.mapViewHolder);
        // After setup the Activity is resumed, so pause, stop and destroy are run in the order the
        // lifecycle requires.
        screen.pause().stop().destroy();
        assertEquals("destroyed", map.getLifecycleState());
    }
}

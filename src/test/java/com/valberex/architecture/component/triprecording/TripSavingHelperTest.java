/*
 * Tests trip saving two ways against a signed-in user, reading the backend's trip list through
 * social(). The first test fills the shared TripRecordingModel singleton, lets the Host activity
 * build the saving fragment that shows it, and clicks save. The second calls save on the helper
 * directly, with a listener that records which callback fired. Both count trips before and after,
 * so trips left by earlier tests do not matter. tearDown signs out after every test.
 */
package com.valberex.architecture.component.triprecording;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.PolyUtil;
import com.valberex.architecture.component.triprecording.domain.RecordedTrip;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.valberex.architecture.R;
import com.valberex.architecture.component.triprecording.fragment.TripSavingFragmentListener;
import com.valberex.architecture.component.triprecording.fragment.TripSavingFragment_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.valberex.architecture.component.events.SocialTestSupport.await;
import static com.valberex.architecture.component.events.SocialTestSupport.signIn;
import static com.valberex.architecture.component.events.SocialTestSupport.signOut;
import static com.valberex.architecture.component.events.SocialTestSupport.social;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TripSavingHelperTest {

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so the next test starts signed
        // out.
        signOut(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a two-point trip whose numbers drive the screen assertions. 1900 m shows as "1.9" and
     * 300000 ms as "0:05:00", and the start time tells trips apart once they are cached.
     */
    private static RecordedTrip trip(long startTime) {
        RecordedTrip trip = new RecordedTrip();
        trip.startTime = startTime;
        // These are the same two points the first test adds to the recording model, so the model's
        // track and the trip's polyline agree.
        trip.polyline = PolyUtil.encode(Arrays.asList(new LatLng(48.1, 11.5), new LatLng(48.11, 11.52)));
        trip.distance = 1900;
        trip.duration = 300000;
        trip.socs = Arrays.asList(80, 78);
        return trip;
    }

    /** Shows one fragment; records when the trip-saving screen asks to be hidden. */
    public static class Host extends AppCompatActivity implements TripSavingFragmentListener {
        /**
         * Set by hideTripSavingFragment; the save test waits on it before checking the backend.
         */
        boolean hidden;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be in place before super.onCreate so the AppCompat views inflate
            // against it.
            setTheme(R.style.Theme_Valberex);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The root view carries the container id that the fragment is added under.
            root.setId(R.id.tripDetailFragmentContainer);
            setContentView(root);
            // commitNow runs the transaction synchronously, so the fragment's views exist by the
            // time setup() returns and the test looks them up.
            getSupportFragmentManager().beginTransaction().add(R.id.tripDetailFragmentContainer, TripSavingFragment_.builder().build()).commitNow();
        }

        public void hideTripSavingFragment() {
            hidden = true;
        }
    }

    /** J37: the finished trip's summary is shown; save uploads it, closes the screen and clears the recording. */
    @Test
    public void tripSavingScreenShowsSummaryAndSaves() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context);
        TripRecordingModel model = TripRecordingModel_.getInstance_(context);
        // The model is a singleton that may hold data from another test, so it is emptied before
        // this test fills it.
        model.clear();
        RecordedTrip recorded = trip(3000);
        model.latLngsAdd(new LatLng(48.1, 11.5));
        model.latLngsAdd(new LatLng(48.11, 11.52));
        model.setData(recorded);
        // Counted before the screen exists, so the save must add exactly one trip to whatever the
        // backend already holds.
        int before = social().trips().size();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // 1900 m is shown as kilometres with one decimal; 300000 ms is shown as
        // hours:minutes:seconds.
        assertEquals("1.9", ((TextView) host.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("0:05:00", ((TextView) host.findViewById(R.id.tvDuration)).getText().toString());

        host.findViewById(R.id.bSaveTrip).performClick();
        // The upload started by the click is asynchronous, so the test polls until the screen asks
        // to be hidden.
        await(() -> host.hidden);
        assertEquals(before + 1, social().trips().size());
        // A distance of zero after saving shows that the recording model was cleared.
        assertEquals(0, model.getData().getDistanceInMeters());
    }

    /** J37: a trip is uploaded; with the backend away it is kept locally and sent once the network is back. */
    @Test
    public void savedTripIsUploadedOrCachedAndUploadedWhenConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context);
        TripSavingHelper helper = TripSavingHelper_.getInstance_(context);
        User user = UserModel_.getInstance_(context).getData();
        int before = social().trips().size();
        AtomicReference<String> outcome = new AtomicReference<>();
        // Each callback stores its own word, so the assertions can tell which path save took.
        TripSavingHelper.SaveListener listener = new TripSavingHelper.SaveListener() {
            @Override
            public void uploadedSuccessfully() {
                outcome.set("uploaded");
            }

            @Override
            public void uploadFailedStoredLocally(RequestError requestError) {
                outcome.set("stored");
            }
        };

        helper.save(user, trip(1000), listener);
        await(() -> outcome.get() != null);
        assertEquals("uploaded", outcome.get());
        assertEquals(before + 1, social().trips().size());
        // The new trip sits at index before, and the distance the backend received is the trip's
        // 1900.
        assertEquals(1900, social().trips().get(before).get("distance").getAsInt());

        // the backend cannot be reached
        User away = new Gson().fromJson(new Gson().toJson(user).replace("127.0.0.1", "127.0.0.2"), User.class);
        // Reset so that the wait below sees this save's callback and not the first one's.
        outcome.set(null);
        helper.save(away, trip(2000), listener);
        await(() -> outcome.get() != null);
        assertEquals("stored", outcome.get());
        AtomicReference<List<RecordedTrip>> stored = new AtomicReference<>();
        // observeForever receives updates without a lifecycle owner, and each new cache list lands
        // in the reference.
        helper.getAll().observeForever(stored::set);
        // Exactly one cached trip is expected, because the first save uploaded its trip.
        await(() -> stored.get() != null && stored.get().size() == 1);
        // Start time 2000 identifies the trip saved with the unreachable user.
        assertEquals(2000, stored.get().get(0).startTime);

        // connected again: the stored trip goes up and leaves the cache
        NetworkStateModel_.getInstance_(context).setData(false);
        NetworkStateModel_.getInstance_(context).setData(true);
        // The cache list empties once the stored trip has gone up; before + 2 counts both saved
        // trips.
        await(() -> stored.get().isEmpty());
        assertEquals(before + 2, social().trips().size());
    }
}

/*
 * Checks the main screen's map camera across one session: following the user's fixes, ending
 * follow mode on a pan, restoring it with the location button, tilting while a trip is recorded,
 * and switching to night mode. MapViewNavigationTest.moveTo feeds location fixes. The main looper
 * is idled after each action so that model observers and camera animations run before the asserts.
 */
package com.valberex.architecture.component.map.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatDelegate;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.view.map.MapViewNavigationTest;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel_;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** J32 the map on the main screen: own location, follow mode, 2D/3D, day/night. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Test
    public void mapFollowsTheUserUntilPannedAndTiltsWhileRecording() throws Exception {
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        com.mapbox.mapboxsdk.maps.MapView mapView = main.findViewById(R.id.mapViewHolder);
        AtomicReference<MapboxMap> ref = new AtomicReference<>();
        mapView.getMapAsync(ref::set);
        // Read straight after getMapAsync, so this relies on the callback having run already; a
        // null map would fail at the first camera read.
        MapboxMap map = ref.get();
        MapViewNavigationTest.moveTo(main, 46.05, 14.50);
        assertEquals(46.05, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertTrue(FollowLocationModel_.getInstance_(main).getData());

        // a pan by the user ends following: the next fix leaves the camera where it is
        long t = SystemClock.uptimeMillis();
        // Down, move by 60 by 80 pixels, then up within 100 ms forms a drag, which the map handles
        // as a pan.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 180, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 180, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FollowLocationModel_.getInstance_(main).getData());
        // The panned latitude is kept so the next fix can be checked to leave it unchanged within
        // 1e-9.
        double panned = map.getCameraPosition().target.getLatitude();
        MapViewNavigationTest.moveTo(main, 46.06, 14.51);
        assertEquals(panned, map.getCameraPosition().target.getLatitude(), 1e-9);
        // the follow button of the navigation panel brings the camera back to the user
        main.findViewById(R.id.bNavigationSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mapLocationButton).performClick();
        // Two seconds of looper time let the camera animation finish before the position and zoom
        // 17 are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(46.06, map.getCameraPosition().target.getLatitude(), 1e-6);
        assertEquals(17, map.getCameraPosition().zoom, 0);

        // recording a trip: 3D; back to 2D after
        TripRecordingStateModel_.getInstance_(main).setData(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tilt is 60 degrees while recording and returns to 0 once recording stops.
        assertEquals(60, map.getCameraPosition().tilt, 0);
        TripRecordingStateModel_.getInstance_(main).setData(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, map.getCameraPosition().tilt, 0);

        // the dark scheme gives the night map style
        NightModeSettingStateModel_.getInstance_(main).setData(NightModeSettingStateModel.State.DARK);
        shadowOf(Looper.getMainLooper()).idle();
        // The dark setting is checked through AppCompat's default night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}

/*
 * Exercises the main screen's side menu, top bar and vehicle overlay. Each test first uses
 * MainTestSupport.signIn to create an account with a paired bike and a session, then starts a
 * fresh MainActivity_. Overlays are read through MainTestSupport.overlay, which idles the looper
 * and looks up the overlay fragment by its tag. Several checks set app-wide models and read the
 * views right away. Clicks that start services or Activities are checked on the Robolectric
 * shadows' started-intent queues; those components are not run.
 */
package com.valberex.architecture.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.dfu.DfuActivity_;
import com.valberex.architecture.activity.vehiclepairing.VehiclePairingActivity_;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleInfoFeatureFragment;
import com.valberex.architecture.component.vehicle.fragment.metadata.VehicleMetadataFeatureFragment;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragment;
import com.valberex.architecture.fragment.vehicle.VehicleFragment;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.menu.fragment.AfterUpdateWaitModel_;
import com.valberex.architecture.component.support.fragment.SupportFragment;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;
import com.valberex.architecture.fragment.SettingsViewFragment;
import com.valberex.architecture.service.TripRecordingViewService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J15 side menu and J16 top bar of the main screen, and the vehicle screens opened from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void sideMenuOpensTheOverlays() {
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        main.findViewById(R.id.bSupport).performClick();
        // A second menu button swaps the overlay to its own fragment; the map button leaves no
        // overlay at all.
        assertTrue(MainTestSupport.overlay(main) instanceof SupportFragment);
        main.findViewById(R.id.bSettings).performClick();
        assertTrue(MainTestSupport.overlay(main) instanceof SettingsViewFragment);
        main.findViewById(R.id.bMap).performClick();
        assertEquals(null, MainTestSupport.overlay(main));
        // Back closes the overlay (the one shown last, not the one before it) and keeps the main screen.
        main.findViewById(R.id.bSupport).performClick();
        main.findViewById(R.id.bSettings).performClick();
        main.onBackPressed();
        assertEquals(null, MainTestSupport.overlay(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void insuranceEntryNeedsGermanInGermany() {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        // Coordinates in Berlin put the user in Germany, so only the language decides the
        // insurance entry here.
        Location berlin = new Location("test");
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.40);
        LocationModel_.getInstance_(app).setData(berlin);
        UserLanguageModel_.getInstance_(app).setData("de");
        // Each visibility is read right after setData with no looper idle, so the screen must
        // react to the model synchronously.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bInsurance).getVisibility());
        UserLanguageModel_.getInstance_(app).setData("en");
        assertEquals(View.GONE, main.findViewById(R.id.bInsurance).getVisibility());
    }

    @Test
    public void topBarSearchesRecordsAndShowsTheUpdate() {
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        // The laid-out height of the top menu, not only its layout parameter, must equal
        // top_menu_height.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.top_menu_height), main.findViewById(R.id.topMenuViewFragment).getHeight());
        main.findViewById(R.id.bNavigationSearch).performClick();
        // Idling lets the fragment transaction started by the click commit before the fragment is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.navigationInfoFragmentContainer));
        // Search hides the top menu fragment rather than removing it, which is why it is still
        // found by id.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.topMenuViewFragment).isHidden());

        main.findViewById(R.id.bStartTripRecording).performClick();
        // Only the service's intent is checked; Robolectric records the start without running the
        // service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TripRecordingViewService_.class.getName(), service.getComponent().getClassName());

        // Setting AfterUpdateWaitModel to true must show the update-in-progress view with no idle
        // in between.
        AfterUpdateWaitModel_.getInstance_(main).setData(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.updateInProgress).getVisibility());
    }

    /** J34: a route calculated and the search closed within the dashboard's 500 ms slide brings the dashboard back. */
    @Test
    public void dashboardComesBackWhenTheSearchClosesRightAfterARoute() {
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        main.findViewById(R.id.bNavigationSearch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Route completion and hideNavigationInfoFragment are called back to back with no idle, so
        // the close falls inside the dashboard's slide. The second of looper time that follows
        // lets the slide and anything it posts finish before the check.
        main.onRouteCalculationComplete();
        main.hideNavigationInfoFragment();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // isHidden false on the fragment tagged DASHBOARD_FRAGMENT_TAG means the dashboard came
        // back.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("DASHBOARD_FRAGMENT_TAG").isHidden());
    }

    /** J21/J25-J28 from the main screen: the menu's vehicle entry shows info, metadata and motor settings; pairing and the update screen open from there. */
    @Test
    public void vehicleEntryOpensTheVehicleScreens() {
        MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        main.findViewById(R.id.bVehicle).performClick();
        androidx.fragment.app.Fragment vehicle = MainTestSupport.overlay(main);
        assertTrue(vehicle instanceof VehicleFragment);
        // The vehicle overlay holds its three feature fragments in its child fragment manager, one
        // per container.
        androidx.fragment.app.FragmentManager parts = vehicle.getChildFragmentManager();
        assertTrue(parts.findFragmentById(R.id.vehicleInfoContainer) instanceof VehicleInfoFeatureFragment);
        assertTrue(parts.findFragmentById(R.id.vehicleMetadataContainer) instanceof VehicleMetadataFeatureFragment);
        assertTrue(parts.findFragmentById(R.id.vehicleSettingsContainer) instanceof VehicleSettingsFeatureFragment);
        vehicle.requireView().findViewById(R.id.bFirmwareUpdate).performClick();
        // getNextStartedActivity removes the intent it returns, so the pairing check below sees
        // only the intent of its own click.
        assertEquals(DfuActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        vehicle.requireView().findViewById(R.id.bPairVehicle).performClick();
        assertEquals(VehiclePairingActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

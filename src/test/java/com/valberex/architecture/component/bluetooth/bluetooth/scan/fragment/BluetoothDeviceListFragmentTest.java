/*
 * Shows the nearby device list fragment in a bare activity that implements the selection listener,
 * with the setUp bike nearby and the GPS provider on. The test waits for the bike to appear while
 * the refresh spinner runs. It then keeps watching for three seconds, so repeated adverts of that
 * bike have time to arrive, and checks that the list still holds one bike row. After waiting for
 * the scan to end, it clicks the row and checks that the listener got a module with the bike's
 * serial.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.architecture.fragment.BluetoothDeviceListViewFragment_;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.stub.bike.Bike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** J20: the nearby vehicle list scans by itself when shown, lists the bike once, and hands the picked one on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothDeviceListFragmentTest {

    /**
     * A minimal host: the fragment passes the chosen device to this listener, and picked keeps it
     * for the final assertion.
     */
    public static class Host extends AppCompatActivity implements BluetoothDeviceListFragmentListener {
        CMBTModule picked;

        @Override
        public void onNearbyBluetoothDeviceSelected(CMBTModule device) {
            picked = device;
        }
    }

    @Test
    public void listsTheNearbyBikeAndHandsOnThePickedOne() throws Exception {
        Bike bike = VehicleTestSupport.setUp();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its list view can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BluetoothDeviceListViewFragment_.builder().build()).commitNow();
        ListView list = host.findViewById(R.id.listView);
        await("the bike in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The spinner must already be on when the first bike shows, since the scan starts without
        // any user action.
        assertTrue("the scan shows its spinner", ((SwipeRefreshLayout) host.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        long found = System.currentTimeMillis();
        // Three seconds of wall time after the first result; further adverts of the same bike in
        // that window must not add rows.
        await("more adverts of the same bike", () -> System.currentTimeMillis() - found > 3000);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        await("the scan's end hides the spinner", () -> !((SwipeRefreshLayout) host.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        int row = list.getHeaderViewsCount();
        // Clicks the first row after the headers, which is the only bike.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(bike.serial, host.picked.getSerial());
    }
}

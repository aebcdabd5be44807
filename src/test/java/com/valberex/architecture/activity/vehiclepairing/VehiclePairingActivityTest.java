/*
 * Pairs a bike through the vehicle pairing screen under Robolectric. VehicleTestSupport.setUp
 * supplies the bike and signIn the backend account, and the GPS provider is switched on before the
 * activity is built. The test polls until the list holds a bike row and clicks the first one. It
 * then checks that the backend account holds a vehicle whose chipId equals the bike's serial, and
 * that the activity finishes.
 */
package com.valberex.architecture.activity.vehiclepairing;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.stub.backend.UserApi;
import com.valberex.stub.bike.Bike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: the picked nearby bike is paired with the signed-in account, then the pairing screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehiclePairingActivityTest {

    @Test
    public void pairsThePickedBikeWithTheAccount() throws Exception {
        Bike bike = VehicleTestSupport.setUp();
        UserApi.Account account = VehicleTestSupport.signIn(false);
        shadowOf((LocationManager) VehicleTestSupport.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        VehiclePairingActivity activity = Robolectric.buildActivity(VehiclePairingActivity_.class).setup().get();
        await("the bike in the list", () -> {
            ListView list = activity.findViewById(R.id.listView);
            // A ListView with headers counts the header rows in its adapter too, so a bike is
            // listed only when the count is larger than the header count.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
        });
        ListView list = activity.findViewById(R.id.listView);
        // The first row after the headers is the first bike; its index is passed both as position
        // and as id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        await("paired at the backend", () -> account.vehicle != null);
        // The vehicle is read straight from the account object the backend holds, so no further
        // request is needed to see the pairing.
        assertEquals(bike.serial, account.vehicle.chipId);
        await("the screen closes", activity::isFinishing);
    }
}

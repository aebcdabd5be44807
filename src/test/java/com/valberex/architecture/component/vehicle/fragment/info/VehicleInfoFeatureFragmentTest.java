package com.valberex.architecture.component.vehicle.fragment.info;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.architecture.view.BaseView;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J25: the paired vehicle's info, and unpairing it from the account after confirming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleInfoFeatureFragmentTest {

    public static class Host extends AppCompatActivity implements VehicleInfoFeatureFragmentListener {
        boolean unpaired;

        @Override
        public void onVehicleUnpaired() {
            unpaired = true;
        }

        @Override
        public void onFirmwareUpdateRequested() {
        }
    }

    @Test
    public void showsThePairedVehicleAndUnpairsIt() throws Exception {
        VehicleTestSupport.setUp();
        UserApi.Account account = VehicleTestSupport.signIn(true);
        BaseView.setFontFamily(VehicleTestSupport.app.getString(R.string.font_family));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VehicleInfoFeatureFragment_.builder().build()).commitNow();
        await("the vehicle's chip id", () -> VehicleTestSupport.bike.serial.equals(((TextView) host.findViewById(R.id.tvAdditionalInfoIdCode)).getText().toString()));
        host.findViewById(R.id.bUnpairVehicle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unpaired", () -> host.unpaired);
        assertNull(account.vehicle);
        assertTrue(host.unpaired);
    }
}

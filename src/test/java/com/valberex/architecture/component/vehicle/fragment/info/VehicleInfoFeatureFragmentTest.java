package com.valberex.architecture.component.vehicle.fragment.info;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;
import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.architecture.view.BaseView;
import com.valberex.stub.backend.UserApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J25: the paired vehicle's info, its image from the gallery, and unpairing it from the account after confirming. */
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

    private UserApi.Account account;
    private Host host;

    @Before
    public void setUp() throws Exception {
        VehicleTestSupport.setUp();
        account = VehicleTestSupport.signIn(true);
        BaseView.setFontFamily(VehicleTestSupport.app.getString(R.string.font_family));
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VehicleInfoFeatureFragment_.builder().build()).commitNow();
        await("the vehicle's chip id", () -> VehicleTestSupport.bike.serial.equals(((TextView) host.findViewById(R.id.tvAdditionalInfoIdCode)).getText().toString()));
    }

    @Test
    public void showsThePairedVehicleAndUnpairsIt() throws Exception {
        host.findViewById(R.id.bUnpairVehicle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unpaired", () -> host.unpaired);
        assertNull(account.vehicle);
        assertTrue(host.unpaired);
    }

    /** A picture picked from the gallery is cut to 500x500 (Picasso) and uploaded as the vehicle's image. */
    @Test
    public void galleryPictureBecomesTheVehiclesImage() throws Exception {
        // The host's part: Android creates the manifest's providers at start, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valberex.matebike.com.squareup.picasso");
        File picture = new File(host.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.findViewById(R.id.ivUpdateVehicleImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bGallery).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await("the picture uploaded", () -> account.vehicle.image != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(account.vehicle.image, 0, account.vehicle.image.length);
        assertEquals(500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
    }
}

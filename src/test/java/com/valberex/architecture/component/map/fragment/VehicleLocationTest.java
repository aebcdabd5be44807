/*
 * Checks find-my-vehicle from the main screen. With no known location, pressing the button shows a
 * dialog whose positive button offers to open a link. After the backend gets a location report
 * from one hour ago, pressing it again shows the last-moved text and the vehicle picture. It also
 * centres the camera on the reported point and leaves follow mode off.
 */
package com.valberex.architecture.component.map.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.SocialApi;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** J33 find my vehicle from the side menu: its last position on the map, with image and time. */
@RunWith(RobolectricTestRunner.class)
public class VehicleLocationTest {

    @Test
    public void findMyVehicleShowsItsLastPositionAndTime() {
        UserApi.Account account = MainTestSupport.signIn("Mia");
        MainActivity_ main = MainTestSupport.startMain();
        AtomicReference<MapboxMap> map = new AtomicReference<>();
        ((com.mapbox.mapboxsdk.maps.MapView) main.findViewById(R.id.mapViewHolder)).getMapAsync(map::set);

        // the backend knows no location of it yet: the app offers to read about the location module
        main.findViewById(R.id.bFindVehicle).performClick();
        String openLink = main.getString(R.string.btn_open_link);
        // Searches every dialog shown so far for one whose positive button carries the open-link
        // text, not just the newest dialog.
        MainTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && openLink.contentEquals(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText())));

        // 3600_000 ms is one hour, so the reported time lies an hour in the past at 46.07, 14.52.
        Backend.start().module(SocialApi.class).reportVehicleLocation(account.vehicle.id, 46.07, 14.52,
                System.currentTimeMillis() - 3600_000);
        main.findViewById(R.id.bFindVehicle).performClick();
        MainTestSupport.waitFor(() -> main.findViewById(R.id.tvLastMoved) != null);
        TextView lastMoved = main.findViewById(R.id.tvLastMoved);
        assertFalse(lastMoved.getText().toString().isEmpty());
        ImageView picture = main.findViewById(R.id.ivVehicleImage);
        // The picture wait has its own limit of 40000 ms and passes only once a bitmap is actually
        // set.
        MainTestSupport.waitFor("the vehicle's picture", 40000, () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
        // The camera is centred on the reported latitude, 46.07.
        assertEquals(46.07, map.get().getCameraPosition().target.getLatitude(), 1e-6);
        // Follow mode is off, so a later fix does not pull the camera away from the vehicle.
        assertFalse(FollowLocationModel_.getInstance_(main).getData());
    }
}

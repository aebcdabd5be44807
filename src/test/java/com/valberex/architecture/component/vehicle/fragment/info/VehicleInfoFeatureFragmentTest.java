package com.valberex.architecture.component.vehicle.fragment.info;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.squareup.picasso.PicassoProvider;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel_;
import com.valberex.stub.backend.UserApi;
import com.valberex.stub.bike.Bike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** J25 from the main screen's vehicle entry: the paired vehicle's info and picture, a new picture from the gallery (shown at once and on reopening), the default picture again, and unpairing it after confirming. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleInfoFeatureFragmentTest {

    @Test
    public void showsThePairedVehicleChangesItsPictureAndUnpairsIt() throws Exception {
        String chipId = Bike.ebike(UUID.randomUUID().toString().replace("-", "").substring(0, 12)).start().serial;
        UserApi.Account account = MainTestSupport.signIn("Ann", chipId);
        MainActivity_ main = MainTestSupport.startMain();
        await("connected", () -> BluetoothAuthenticationStateModel_.getInstance_(main).getData());
        main.findViewById(R.id.bVehicle).performClick();
        View info = MainTestSupport.overlay(main).requireView();
        ImageView picture = info.findViewById(R.id.civUserVehicle);
        await("the vehicle's chip id and picture", () -> chipId.equals(((TextView) info.findViewById(R.id.tvAdditionalInfoIdCode)).getText().toString())
                && picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

        // A picture picked from the gallery is cut to 500x500 (Picasso) and uploaded as the vehicle's image.
        // The host's part: Android creates the manifest's providers at start, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valberex.matebike.com.squareup.picasso");
        File gallery = new File(main.getCacheDir(), "gallery.png");
        Bitmap picked = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the circle shows a picture at every layout: the old one, then the picked one at once, then the uploaded one
        List<Integer> laidOut = new ArrayList<>();
        picture.getViewTreeObserver().addOnGlobalLayoutListener(() -> laidOut.add(green(picture)));
        info.findViewById(R.id.ivUpdateVehicleImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bGallery).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        await("the picture shown, laid out and uploaded", () -> green(picture) > 200 && !picture.isLayoutRequested() && account.vehicle.image != null);
        assertFalse(laidOut.toString(), laidOut.contains(-1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(account.vehicle.image, 0, account.vehicle.image.length);
        assertEquals(500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        // reopened, the vehicle screen shows the uploaded picture; after "Default picture" the default one again
        main.onBackPressed();
        main.findViewById(R.id.bVehicle).performClick();
        View reopened = MainTestSupport.overlay(main).requireView();
        ImageView again = reopened.findViewById(R.id.civUserVehicle);
        await("the uploaded picture", () -> green(again) > 200);
        reopened.findViewById(R.id.ivUpdateVehicleImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bDefault).performClick();
        await("the default picture", () -> green(again) >= 0 && green(again) < 128);

        // after unpairing, the main screen asks once for the old vehicle's cloud data: no longer the user's, which is no ended session
        Set<Request<?>> dataRequests = ConcurrentHashMap.newKeySet();
        AtomicInteger dataAnswers = new AtomicInteger();
        RequestQueue queue = VolleyHandler_.getInstance_(main).getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (request.getUrl().endsWith("/" + chipId + "/data") && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                dataRequests.add(request);
            } else if (dataRequests.contains(request) && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                dataAnswers.incrementAndGet();
            }
        });
        String session = SessionModel_.getInstance_(main).getData().getSessionId();
        reopened.findViewById(R.id.bUnpairVehicle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("unpaired", () -> account.vehicle == null && dataAnswers.get() > 0);
        // a request added after that answer goes out only when a re-login, if one started, is over
        AtomicReference<User> user = new AtomicReference<>();
        queue.add(new GetRequest<>(UserModel_.getInstance_(main).getSelfUrl(), User.class, HeaderHelper_.getInstance_(main).getHeaders(), user::set, null));
        await("the user", () -> user.get() != null);
        assertEquals(1, dataRequests.size());
        assertEquals(session, SessionModel_.getInstance_(main).getData().getSessionId());
    }

    /** The green of the middle of the picture the view shows (the default pictures have less than 128), -1 for none. */
    private static int green(ImageView view) {
        Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        return shown == null ? -1 : Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}

/*
 * Drives the profile screen inside MainActivity end to end against the backend's UserApi: editing
 * the name, picking a picture and deleting the account. MainTestSupport signs the user in and
 * starts the main screen. The test then opens settings and the profile by calling the activity's
 * navigation methods, idling the main looper after each call so posted fragment work runs.
 * Server-side effects are checked with MainTestSupport.waitFor because the requests finish off the
 * test thread, and the local UserModel singleton is checked after them.
 */
package com.valberex.architecture.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;
import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** J13: the profile's name goes to the server when the screen closes; a gallery picture is shown and uploaded; deleting the account signs out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void nameIsSavedAndAccountDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        UserApi.Account account = MainTestSupport.signIn("Ida");
        MainActivity_ main = MainTestSupport.startMain();
        main.onSettingsViewRequested();
        // Idling runs the work the navigation call posted, so the next screen's views are in place
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        main.onUserProfileSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();

        EditText name = main.findViewById(R.id.etUserName);
        // The field starts filled with the signed-in user's name.
        assertEquals("Ida", name.getText().toString());
        name.setText("Ida Berg");
        // Back closes the screen, and closing it is when the edited name is sent.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        UserApi users = Backend.start().module(UserApi.class);
        // The backend account is checked first and the local model second, so both the upload and
        // the UserModel update are covered.
        MainTestSupport.waitFor(() -> "Ida Berg".equals(users.accountById(account.id).name));
        MainTestSupport.waitFor(() -> "Ida Berg".equals(UserModel_.getInstance_(app).getData().getName()));

        // Back closed the profile, so it is opened again to reach the picture controls.
        main.onUserProfileSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();
        // A picture from the gallery is shown and uploaded.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.valberex.matebike.com.squareup.picasso");
        Uri picture = Uri.parse("content://com.example.gallery/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40 by 30 PNG gives decoding and the upload valid image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a fresh stream on every open, so the picture can be read more than
        // once, for example once to show and once to upload.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));
        main.findViewById(R.id.vfUserImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bGallery).performClick();
        // Answers the started gallery intent with RESULT_OK and the picture URI, as if the user
        // had picked it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The account's image turns non-null once the upload has reached the backend.
        MainTestSupport.waitFor(() -> users.accountById(account.id).image != null);
        assertNotNull(((ImageView) main.findViewById(R.id.ivPickedImage)).getDrawable());

        main.findViewById(R.id.bDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is checked on the server first, then on the local user, then through the move
        // to the welcome screen.
        MainTestSupport.waitFor(() -> users.accountById(account.id) == null);
        MainTestSupport.waitFor(() -> !UserModel_.getInstance_(app).isDataAvailable());
        assertEquals(WelcomeActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserModel_.getInstance_(app).isDataAvailable());
    }
}

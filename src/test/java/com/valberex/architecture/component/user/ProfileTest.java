package com.valberex.architecture.component.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J13: the profile's name goes to the server when the screen closes; deleting the account signs out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void nameIsSavedAndAccountDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        UserApi.Account account = MainTestSupport.signIn("Ida");
        MainActivity_ main = MainTestSupport.startMain();
        main.onSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();
        main.onUserProfileSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();

        EditText name = main.findViewById(R.id.etUserName);
        assertEquals("Ida", name.getText().toString());
        name.setText("Ida Berg");
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        UserApi users = Backend.start().module(UserApi.class);
        MainTestSupport.waitFor(() -> "Ida Berg".equals(users.accountById(account.id).name));
        MainTestSupport.waitFor(() -> "Ida Berg".equals(UserModel_.getInstance_(app).getData().getName()));

        main.onUserProfileSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainTestSupport.waitFor(() -> users.accountById(account.id) == null);
        MainTestSupport.waitFor(() -> !UserModel_.getInstance_(app).isDataAvailable());
        assertEquals(WelcomeActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserModel_.getInstance_(app).isDataAvailable());
    }
}

/*
 * Tests registration from the Welcome screen. Each test starts registration, pairs a bike from the
 * nearby list and fills the form. The form gets a birthday set a given number of years back and
 * the second gender entry. For a minor the submit must bring up a consent dialog, after which the
 * activity finishes with a session. The backend account then carries the bike's serial and the
 * gender. For an e-mail that already exists the test waits for a dialog whose positive button
 * reads as log in. Pressing it must open the login fragment with the same e-mail filled in.
 */
package com.valberex.architecture.activity.welcome;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.stub.bike.Bike;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.valberex.architecture.activity.welcome.AccountFlows.*;
import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.*;

/** J6 registration: form after pairing, minor consent, then login; 409 leads to login with the same data. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Set by formAfterPairing and compared with the account's vehicle once registration is done.
     */
    private Bike bike;

    /** Register, pick the stand-in bike from the nearby list, pair it; the pairing step goes on to the form. */
    private WelcomeActivity formAfterPairing() {
        WelcomeActivity activity = welcome(true);
        activity.findViewById(R.id.bRegister).performClick();
        bike = pickNearbyBike(activity);
        // etName is null until the form is in the view tree, so it is checked before isShown.
        await("the form", () -> activity.findViewById(R.id.etName) != null && activity.findViewById(R.id.etName).isShown());
        return activity;
    }

    private static void fill(WelcomeActivity a, String email, int age) {
        type(a, R.id.fragmentContainer, R.id.etName, "Mia");
        type(a, R.id.fragmentContainer, R.id.etEmail, email);
        type(a, R.id.fragmentContainer, R.id.etPassword, "secret1");
        click(a, R.id.fragmentContainer, R.id.bBirthday);
        // The birthday button opens a dialog whose DatePicker is found by walking its view tree.
        AlertDialog birthday = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Sets 1 January of the current year minus age. Age 15 in year Y gives Y-15 January 1, so
        // the user is exactly that old on every day of the current year.
        find(birthday.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR) - age, 0, 1);
        birthday.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming the birthday brings up the gender list as the next dialog. Item 1 is picked,
        // which the minor test expects to be stored as female.
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        genders.performItemClick(genders.getChildAt(1), 1, 1);
        idle(500);
    }

    /**
     * Depth-first search that checks a parent before its children and returns the first view of
     * the type, or null if there is none. The loop condition also ends at once for views that are
     * not groups.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void minorRegistersAfterConsentAndIsLoggedIn() {
        String email = email("mia");
        WelcomeActivity activity = formAfterPairing();
        fill(activity, email, 15);
        click(activity, R.id.fragmentContainer, R.id.bRegister);
        // At age 15 the register click must show a consent dialog; its positive button is pressed
        // to go on.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        ((AlertDialog) consent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Registration and login both have to complete before the activity finishes, so finishing
        // is the signal to check the session and backend.
        await("registration and login", activity::isFinishing);
        assertTrue(SessionModel_.getInstance_(activity).isDataAvailable());
        UserApi.Account account = backend().module(UserApi.class).accountByEmail(email);
        assertEquals(bike.serial, account.vehicle.chipId);
        assertEquals("female", account.gender);
    }

    @Test
    public void alreadyRegisteredOffersLoginWithTheSameData() {
        String email = email("leo");
        // The e-mail is taken first with another password, so the app's registration meets an
        // existing account.
        register("{\"name\":\"Leo\",\"email\":\"" + email + "\",\"password\":\"other1\"}");
        WelcomeActivity activity = formAfterPairing();
        fill(activity, email, 30);
        click(activity, R.id.fragmentContainer, R.id.bRegister);
        // The dialog is recognised by its positive button reading as log in, because a dialog left
        // from fill may still be the latest one.
        await("409 dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && activity.getString(R.string.btn_log_in).contentEquals(
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1500);
        // The login fragment is found by its tag to check that the typed e-mail was carried over.
        View login = activity.getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.FRAGMENT_TAG_LOGIN").getView();
        assertEquals(email, ((android.widget.EditText) login.findViewById(R.id.etEmail)).getText().toString());
    }
}

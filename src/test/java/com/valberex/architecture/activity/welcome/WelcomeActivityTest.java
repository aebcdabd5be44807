/*
 * Tests the Welcome screen's ways in, against the backend. The first test covers the location gate
 * when permission is denied. The others cover e-mail login with a wrong and then the right
 * password, Facebook login for an identity no account has yet, and Strava login through a
 * redirect. Accounts are set up over HTTP with AccountFlows.register. Each success is judged by
 * the activity finishing, a stored session, and data checked at the backend or in user storage.
 */
package com.valberex.architecture.activity.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.UserApi;
import com.valberex.stub.bike.Bike;
import com.valberex.stub.strava.StravaSignIn;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.valberex.architecture.activity.welcome.AccountFlows.*;
import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2 Welcome and its location gate, J3 e-mail login, J4 Facebook login, J5 Strava login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void welcomeAsksForLocationBeforeLoginAndClosesWhenDenied() {
        // Permissions are denied up front, so the login click has to go through the location
        // dialog.
        WelcomeActivity activity = welcome(false);
        Button login = activity.findViewById(R.id.bLogin);
        assertEquals(activity.getString(R.string.btn_log_in), login.getText().toString());
        assertTrue(activity.findViewById(R.id.bRegister).isShown());

        login.performClick();
        // The positive button of that dialog leads to the permission request, which must list fine
        // location first.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // The result is delivered by hand with one denial per entry. The positive button of the
        // next dialog must then close the screen.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailLoginStoresSessionAndOpensMain() {
        String email = email("eva");
        register("{\"name\":\"Eva\",\"email\":\"" + email + "\",\"password\":\"secret1\",\"vehicle\":{\"chipId\":\"C1\"}}");
        WelcomeActivity activity = welcome(true);
        activity.findViewById(R.id.bLogin).performClick();
        idle(1000);

        type(activity, R.id.fragmentContainer, R.id.etEmail, email);
        type(activity, R.id.fragmentContainer, R.id.etPassword, "wrong-password");
        click(activity, R.id.fragmentContainer, R.id.bLogin);
        // A refused login must leave the login form shown and the activity open.
        await("login refused", () -> activity.findViewById(R.id.loginForm).isShown());
        assertFalse(activity.isFinishing());

        type(activity, R.id.fragmentContainer, R.id.etPassword, "secret1");
        click(activity, R.id.fragmentContainer, R.id.bLogin);
        await("login", activity::isFinishing);
        // A successful login must start MainActivity_ and store the session and the e-mail as
        // username. The user model loads later, hence the extra wait.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionModel_.getInstance_(activity).isDataAvailable());
        assertEquals(email, new UserPersistentStorage_(activity).username().getOr(null));
        await("user loaded", () -> UserModel_.getInstance_(activity).isDataAvailable());
        assertEquals(email, UserModel_.getInstance_(activity).getData().getEmail());
    }

    @Test
    public void facebookLoginWithoutAccountRegistersWithTheToken() {
        // A new value per run, so no account from earlier tests matches this Facebook login and
        // registration has to follow.
        LoginManager.signInAccount = "fb" + System.nanoTime();
        WelcomeActivity activity = welcome(true);
        activity.findViewById(R.id.bLogin).performClick();
        idle(1000);
        click(activity, R.id.fragmentContainer, R.id.bFacebookSignIn);
        await("registration opened", () -> activity.findViewById(R.id.listView) != null);
        Bike bike = pickNearbyBike(activity);
        await("registered and logged in", activity::isFinishing);
        // The new account is found by the paired bike's serial, as the test knows no e-mail for
        // it; get fails the test if none matches.
        UserApi.Account account = backend().module(UserApi.class).accounts().stream()
                .filter(a -> a.vehicle != null && bike.serial.equals(a.vehicle.chipId)).findFirst().get();
        // The token stored at the backend must be the one the Facebook library now holds as
        // current.
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(), account.facebookToken);
        assertTrue(SessionModel_.getInstance_(activity).isDataAvailable());
    }

    @Test
    public void stravaLoginFollowsTheRedirectBackIntoTheApp() {
        String athlete = "ath" + System.nanoTime();
        // The account's stravaCode is built from the same athlete value that StravaSignIn.approve
        // gets below.
        register("{\"name\":\"Sam\",\"stravaCode\":\"strava." + athlete + ".first\",\"vehicle\":{\"chipId\":\"C2\"}}");
        WelcomeActivity activity = welcome(true);
        activity.findViewById(R.id.bLogin).performClick();
        idle(1000);
        click(activity, R.id.fragmentContainer, R.id.bStravaSignIn);
        // The Strava button must start an authorize intent whose host is Strava's site.
        Intent authorize = shadowOf(activity).getNextStartedActivity();
        assertEquals("www.strava.com", authorize.getData().getHost());

        Intent redirect = StravaSignIn.approve(authorize, athlete);
        // The redirect must resolve to WelcomeActivity_, so the app declares an activity for it.
        // The test then hands it to onNewIntent itself.
        assertEquals(WelcomeActivity_.class.getName(), activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        activity.onNewIntent(redirect);
        await("login", activity::isFinishing);
        // The stored code must start with strava.<athlete>; the empty default lets a missing code
        // fail the assertion without throwing.
        assertTrue(new UserPersistentStorage_(activity).stravaCode().getOr("").startsWith("strava." + athlete));
    }
}

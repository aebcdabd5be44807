/*
 * Signs in, opens settings through SettingsTest.openSettings and presses sign out. It then waits
 * until UserModel_ holds no data and checks that no dialog is left showing and that
 * WelcomeActivity_ was started. Finally it sends its own DELETE to the old session's link to show
 * the server no longer knows that session.
 */
package com.valberex.architecture.component.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** J10 sign out, in a class of its own: the signed-out app's singletons must not meet another test's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signOutEndsTheSessionAndOpensWelcome() throws Exception {
        MainTestSupport.signIn("Lars");
        MainActivity_ main = SettingsTest.openSettings();
        // The session's self link is read before signing out, while SessionModel_ still holds it.
        String session = SessionModel_.getInstance_(app).getSelfLink();
        main.findViewById(R.id.bSignOut).performClick();
        // Sign out completes asynchronously; an empty user model marks its end.
        MainTestSupport.waitFor(() -> !UserModel_.getInstance_(app).isDataAvailable());
        // The latest dialog is expected to be closed once sign out is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(WelcomeActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A DELETE sent outside the app's request layer to the old session link must get 404,
        // because the session no longer exists on the server.
        HttpURLConnection again = (HttpURLConnection) new URL(session).openConnection();
        again.setRequestMethod("DELETE");
        again.setRequestProperty("X-CM-Api-Key", "key");
        assertEquals(404, again.getResponseCode());
    }

}

/*
 * Checks two things about start-up. First, the manifest's application class is the generated
 * ValberexApplication_. Second, the app renews the session on its own when storage holds
 * credentials and UserModel holds a user with only an id. The test creates a real account on the
 * backend, seeds storage and the model, and confirms there is no session yet. It then pumps the
 * main looper until SessionModel has data and checks that the API context arrived and that the
 * user's name came back from the backend.
 */
package com.valberex.architecture;

import android.app.Application;

import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1 start: the application the manifest names wires the app-wide beans; with a user stored, the session is renewed at start. */
@RunWith(RobolectricTestRunner.class)
public class ValberexApplicationTest {

    @Test
    public void startRenewsTheSessionOfTheStoredUser() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ValberexApplication_);
        UserApi users = Backend.start().module(UserApi.class);
        // A random address keeps this account from colliding with accounts from other tests on the
        // same backend.
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = users.createAccount("Ada", email, "secret1");
        // what an earlier run stored; the API context is on its way, its answer not yet delivered
        new UserPersistentStorage_(app).edit().username().put(email).password().put("secret1").apply();
        User stored = new User();
        stored.setId(account.id);
        UserModel_.getInstance_(app).setData(stored);
        assertFalse(SessionModel_.getInstance_(app).isDataAvailable());

        // The loop gives up silently after 15 seconds; the assertions after it then report which
        // piece did not arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!SessionModel_.getInstance_(app).isDataAvailable() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(UserApiContextModel_.getInstance_(app).isDataAvailable());
        assertTrue(SessionModel_.getInstance_(app).isDataAvailable());
        assertEquals("Ada", UserModel_.getInstance_(app).getData().getName());
    }
}

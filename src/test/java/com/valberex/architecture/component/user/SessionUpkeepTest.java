/*
 * Tests how the app-wide user component keeps a session alive. A fresh account logs in through
 * InitialLoginHandler, the backend expires every session, and a plain GetRequest for the user's
 * self URL goes through the shared Volley queue. When the stored credentials still work, the
 * request returns the user and the session model holds a new id. When the password was changed on
 * the server, the component's reauthentication-failed handler is called. Each test makes its own
 * account with a random email, so accounts from different tests do not clash.
 */
package com.valberex.architecture.component.user;

import android.app.Application;

import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.login.InitialLoginHandler;
import com.valberex.architecture.component.user.login.InitialLoginHandler_;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** J8 session upkeep: an expired session is renewed with the stored credentials and the request replayed; a refused re-login reaches the handler. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest {
    private Application app;
    private UserApi users;
    /**
     * Taken from the singleton for each test; the tests put the credentials and the failure
     * handler on it.
     */
    private ValberexUserComponent component;

    static void waitFor(String what, BooleanSupplier condition) {
        // 15 seconds leaves room for a refused request, a re-login and the replay, one after the
        // other.
        MainTestSupport.waitFor(what, 15000, condition);
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Only the backend's UserApi module is needed: it creates accounts and expires sessions.
        users = Backend.start().module(UserApi.class);
        // the app-wide component the application created at start
        component = ValberexUserComponent_.getInstance_(app);
    }

    private UserApi.Account loggedIn() {
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = users.createAccount("Ute", email, "secret1");
        AtomicBoolean done = new AtomicBoolean();
        // onLoginFailed fails the test at once rather than letting the wait time out.
        InitialLoginHandler_.getInstance_(app).loginUserPass(email, "secret1", new InitialLoginHandler.InitialLoginListener() {
            @Override
            public void onLoginComplete() {
                done.set(true);
            }

            @Override
            public void onLoginFailed(RequestError error) {
                fail("login failed: " + error);
            }
        });
        // done alone is not enough. The user model must also hold this account's id, so a user
        // left by an earlier test is not mistaken for this login.
        waitFor("login", () -> done.get() && UserModel_.getInstance_(app).isDataAvailable()
                && UserModel_.getInstance_(app).getData().getId() == account.id);
        // the credentials the login stored, where the app-wide component reads them (one file in a real process;
        // the component may have been built on the application of an earlier test)
        component.persistentStorage.edit().username().put(email).password().put("secret1").apply();
        return account;
    }

    /**
     * Sends the self request with the current session headers. On error the reference gets an
     * empty User, so a failure ends the wait instead of timing it out.
     */
    private void getUser(AtomicReference<User> got) {
        VolleyHandler_.getInstance_(app).getRequestQueue().add(new GetRequest<>(UserModel_.getInstance_(app).getSelfUrl(), User.class,
                HeaderHelper_.getInstance_(app).getHeaders(), got::set, (error, requestError) -> got.set(new User())));
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestReplayed() {
        UserApi.Account account = loggedIn();
        // Kept so the test can show that a new session id replaced it.
        String expired = SessionModel_.getInstance_(app).getData().getSessionId();
        // Every server session becomes invalid, which leaves the app's stored session id stale.
        users.expireSessions();

        AtomicReference<User> got = new AtomicReference<>();
        getUser(got);
        waitFor("replayed request", () -> got.get() != null);
        // The replayed request returned this account, and the session model now holds a different
        // id.
        assertEquals(account.id, got.get().getId());
        assertNotEquals(expired, SessionModel_.getInstance_(app).getData().getSessionId());
    }

    @Test
    public void refusedReloginReachesTheHandler() {
        UserApi.Account account = loggedIn();
        AtomicBoolean failed = new AtomicBoolean();
        // Set before the expiry so the refused re-login has a handler to reach.
        component.setReauthenticationFailedHandler(() -> failed.set(true));
        // The server's password no longer matches the stored credentials, so the re-login with
        // them is refused.
        account.password = "changed elsewhere";
        users.expireSessions();

        // The response is ignored; only the handler call matters here.
        getUser(new AtomicReference<>());
        waitFor("re-authentication failure", failed::get);
    }
}

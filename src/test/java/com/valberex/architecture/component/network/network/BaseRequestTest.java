/*
 * Checks the app's request layer against the stub backend from Backend.start(). Each test builds
 * PostRequest, GetRequest or CachingGetRequest objects with headers from HeaderHelper_, adds them
 * to the VolleyHandler_ queue, and polls with waitFor until a listener has filled an
 * AtomicReference. The login helper returns a Session, and tests that need a signed-in state store
 * it in SessionModel_. tearDown clears that model so the next test starts signed out. The
 * interceptor test registers its interceptor once, through static flags, and tearDown switches it
 * off again so other tests see their errors unchanged.
 */
package com.valberex.architecture.component.network.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The rules of the app's requests: the headers that go out, the mapping of failures to RequestError,
 * and the 401 interceptor that re-sends a queued request with its headers changed in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the network layer alone, without the app's own re-login interceptor
public class BaseRequestTest {

    /** Whether the interceptor this test class registers is in force (interceptors stay for the process). */
    private static volatile boolean interceptorOn;
    /**
     * The session id that the interceptor writes into a rejected request. The test sets it, and
     * the interceptor lambda reads it when a 401 arrives.
     */
    private static final AtomicReference<String> freshSessionId = new AtomicReference<>();
    /**
     * Keeps a second interceptor from being added when the test method runs again in the same
     * process. Only that test method reads or writes it.
     */
    private static boolean interceptorAdded;

    private Application app;
    private Backend backend;
    private UserApi userApi;
    private VolleyHandler volleyHandler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The backend's baseUrl builds every login URL. Its UserApi module creates accounts and
        // expires sessions directly, without going through the request layer.
        backend = Backend.start();
        userApi = backend.module(UserApi.class);
        volleyHandler = VolleyHandler_.getInstance_(app);
    }

    @After
    public void tearDown() {
        // The interceptor cannot be removed once added. Turning this flag off makes it return
        // false, so 401s in later tests reach their own error listeners.
        interceptorOn = false;
        // Without a stored session, getHeaders gives signed-out headers, which is what the first
        // assertions of headersCarryApiKeyAndSessionOnlyWhileSignedIn expect.
        SessionModel_.getInstance_(app).clear();
    }

    /**
     * Polls the condition through MainTestSupport under the label "condition" with a limit of
     * 10000.
     */
    static void waitFor(BooleanSupplier condition) {
        MainTestSupport.waitFor("condition", 10000, condition);
    }

    /**
     * Posts username and password as a JSON body to the login endpoint, then waits until the
     * success listener has stored the parsed Session. The error listener is null, so a failed
     * login leaves the reference null and the wait is never satisfied.
     */
    private Session login(String email, String password) {
        AtomicReference<Session> session = new AtomicReference<>();
        JsonObject body = new JsonObject();
        body.addProperty("username", email);
        body.addProperty("password", password);
        volleyHandler.getRequestQueue().add(new PostRequest<>(backend.baseUrl + UserApi.BASE + "/login", body, Session.class,
                HeaderHelper_.getInstance_(app).getHeaders(), session::set, null));
        waitFor(() -> session.get() != null);
        return session.get();
    }

    @Test
    public void headersCarryApiKeyAndSessionOnlyWhileSignedIn() {
        // Signed out, the API key header is still sent, X-Session-Id is present but empty, and
        // X-CM-Session-Id is absent altogether.
        Map<String, String> signedOut = HeaderHelper_.getInstance_(app).getHeaders();
        assertEquals("valberex-matebike-android", signedOut.get("X-CM-Api-Key"));
        assertEquals("", signedOut.get("X-Session-Id"));
        assertNull(signedOut.get("X-CM-Session-Id"));

        // A random address keeps the account apart from those created by other tests on the same
        // backend.
        String email = UUID.randomUUID() + "@example.org";
        userApi.createAccount("Ann", email, "secret1");
        // The session is stored before getHeaders is called, because the second map must show both
        // session headers carrying the stored id.
        SessionModel_.getInstance_(app).setData(login(email, "secret1"));
        Map<String, String> signedIn = HeaderHelper_.getInstance_(app).getHeaders();
        String sessionId = SessionModel_.getInstance_(app).getData().getSessionId();
        assertEquals(sessionId, signedIn.get("X-Session-Id"));
        assertEquals(sessionId, signedIn.get("X-CM-Session-Id"));
    }

    @Test
    public void serverErrorBodyAndMissingConnectionAreMapped() {
        // Only the error listener is given. A wrong login must arrive as status 400 with the
        // server's message text.
        AtomicReference<RequestError> wrongLogin = new AtomicReference<>();
        JsonObject body = new JsonObject();
        body.addProperty("username", "nobody@example.org");
        body.addProperty("password", "wrong");
        volleyHandler.getRequestQueue().add(new PostRequest<>(backend.baseUrl + UserApi.BASE + "/login", body, Session.class,
                HeaderHelper_.getInstance_(app).getHeaders(), null, (error, requestError) -> wrongLogin.set(requestError)));
        waitFor(() -> wrongLogin.get() != null);
        assertEquals(400, wrongLogin.get().getStatusCode());
        assertEquals("Wrong username or password", wrongLogin.get().getMessage());

        AtomicReference<RequestError> offline = new AtomicReference<>();
        // Port 1 on the loopback address gets no answer, so the request fails without any response
        // and must map to STATUS_NO_CONNECTION.
        volleyHandler.getRequestQueue().add(new GetRequest<>("http://127.0.0.1:1/userapi/v1/", User.class,
                HeaderHelper_.getInstance_(app).getHeaders(), null, (error, requestError) -> offline.set(requestError)));
        waitFor(() -> offline.get() != null);
        assertEquals(RequestError.STATUS_NO_CONNECTION, offline.get().getStatusCode());
    }

    @Test
    public void interceptorTakesA401AndTheRequestSucceedsWithItsHeadersChangedInPlace() {
        // Registered on the first run only, because interceptors stay for the whole process.
        if (!interceptorAdded) {
            interceptorAdded = true;
            // The same steps as the app's re-login interceptor: take the 401, change the queued
            // request's session headers in place, add it again.
            BaseRequest.addInterceptor((volleyError, request, handlers) -> {
                // Returning false leaves the error to its normal path. That happens when the flag
                // is off, when there was no response at all, and for any status other than 401.
                if (!interceptorOn || volleyError.networkResponse == null || volleyError.networkResponse.statusCode != 401) {
                    return false;
                }
                try {
                    // Writes into the map returned by the request's own getHeaders. The test
                    // passes only if this write reaches the request when it is sent again.
                    request.getHeaders().put("X-Session-Id", freshSessionId.get());
                } catch (com.android.volley.AuthFailureError e) {
                    // Volley's getHeaders declares the checked AuthFailureError, so it is rethrown
                    // as an AssertionError to fail the test.
                    throw new AssertionError(e);
                }
                // The same request object is added again. Returning true marks the error as taken,
                // and the failure listener must stay unused, as asserted below.
                VolleyHandler_.getInstance_(RuntimeEnvironment.getApplication()).getRequestQueue().add(request);
                return true;
            });
        }
        // Set on every run, since tearDown turns it off after each test.
        interceptorOn = true;
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = userApi.createAccount("Bob", email, "secret2");
        Session session = login(email, "secret2");
        SessionModel_.getInstance_(app).setData(session);
        // Expiring sessions makes the stored session's id draw a 401. The second login must come
        // after this, or the fresh id would be expired as well.
        userApi.expireSessions();
        freshSessionId.set(login(email, "secret2").getSessionId());

        AtomicReference<User> user = new AtomicReference<>();
        AtomicReference<RequestError> failure = new AtomicReference<>();
        // The headers come from SessionModel_ and so carry the expired id; only the interceptor's
        // in-place change can make this GET succeed.
        volleyHandler.getRequestQueue().add(new GetRequest<>(session.getLink("user"), User.class,
                HeaderHelper_.getInstance_(app).getHeaders(), user::set, (error, requestError) -> failure.set(requestError)));
        // Waits for either outcome, so a failure shows up in the assertion below instead of a wait
        // that never ends.
        waitFor(() -> user.get() != null || failure.get() != null);
        assertNull(failure.get());
        assertEquals(account.id, user.get().getId());
        assertEquals("Bob", user.get().getName());
    }

    @Test
    public void cachingGetHandsTheStoredAnswerFirstThenTheFreshOne() {
        String email = UUID.randomUUID() + "@example.org";
        userApi.createAccount("Cy", email, "secret3");
        Session session = login(email, "secret3");
        SessionModel_.getInstance_(app).setData(session);
        CacheStorage cache = volleyHandler.getCacheStorage();
        // With the cache emptied, the first request finds no stored answer.
        cache.clearCache();
        AtomicReference<User> cached = new AtomicReference<>();
        AtomicReference<User> fresh = new AtomicReference<>();
        // One listener gets both callbacks: onCacheAvailable for the stored answer and onResponse
        // for the network answer.
        CacheResponseListener<User> listener = new CacheResponseListener<User>() {
            @Override
            public void onCacheAvailable(User response) {
                cached.set(response);
            }

            @Override
            public void onResponse(User response) {
                fresh.set(response);
            }
        };
        volleyHandler.getRequestQueue().add(new CachingGetRequest<>(session.getLink("user"), User.class,
                HeaderHelper_.getInstance_(app).getHeaders(), cache, listener, null));
        waitFor(() -> fresh.get() != null);
        // First run: nothing was stored yet, so only the network answer came back.
        assertNull(cached.get());

        // Reset so that the wait below can only be met by the second request's network answer.
        fresh.set(null);
        volleyHandler.getRequestQueue().add(new CachingGetRequest<>(session.getLink("user"), User.class,
                HeaderHelper_.getInstance_(app).getHeaders(), cache, listener, null));
        // Checked right after add, without waiting. The stored answer must therefore be delivered
        // before add returns, ahead of the fresh one.
        assertNotNull(cached.get());
        assertEquals("Cy", cached.get().getName());
        waitFor(() -> fresh.get() != null);
        // The fresh answer is a full User carrying its "self" link.
        assertTrue(fresh.get().hasLink("self"));
    }
}

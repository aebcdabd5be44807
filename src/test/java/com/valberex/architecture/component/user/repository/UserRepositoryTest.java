/*
 * Follows a sign-in the way the app's parts join. The API context model fetches its data once
 * something depends on it. A login is posted to the context's login link with HeaderHelper's
 * headers. Setting the resulting session is what the repository component turns into user and
 * vehicle models. The test then checks that UserModel storage survives a new model instance, and
 * that clearing the user also clears the session.
 */
package com.valberex.architecture.component.user.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Sign-in as the app joins it: the API context fetched by its model, a login posted with the
 * HeaderHelper headers to the context's login link, and the repository component turning the
 * session into the user and vehicle models, which are kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds covers the context fetch and the login round trip.
        MainTestSupport.waitFor("condition", 10000, condition);
    }

    @Test
    public void loginThroughTheApiContextFillsSessionUserAndVehicle() {
        Application app = RuntimeEnvironment.getApplication();
        UserApi userApi = Backend.start().module(UserApi.class);
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = userApi.createAccount("Dora", email, "secret4");
        // Pairing gives the session a vehicle for the vehicle model to receive.
        userApi.pairVehicle(account, "c0ffee01");
        // Created only for its effect: it has to exist to react when the session model gets data.
        ValberexUserRepositoryComponent_.getInstance_(app);
        // Clears a user left in the shared model by another test, so the checks below see only
        // this login's result.
        UserModel_.getInstance_(app).clear();

        UserApiContextModel apiContext = UserApiContextModel_.getInstance_(app);
        // An empty listener counts as a dependency. Registering it is how the test asks the
        // context model for data, and it is removed once the checks are done.
        ObservableListener dependency = () -> { };
        apiContext.addDependency(dependency);
        waitFor(apiContext::isDataAvailable);
        String loginLink = apiContext.getData().getLink("login");
        // The login link is the backend's base URL, then the user API base, then "/login".
        assertEquals(Backend.start().baseUrl + UserApi.BASE + "/login", loginLink);

        JsonObject body = new JsonObject();
        body.addProperty("username", email);
        body.addProperty("password", "secret4");
        // The notification key travels with the login and is checked on the server below.
        body.addProperty("notificationKey", "key-1");
        VolleyHandler_.getInstance_(app).getRequestQueue().add(new PostRequest<>(loginLink, body, Session.class,
                HeaderHelper_.getInstance_(app).getHeaders(), session -> SessionModel_.getInstance_(app).setData(session), null));
        waitFor(() -> SessionModel_.getInstance_(app).isDataAvailable());

        UserModel userModel = UserModel_.getInstance_(app);
        // getUserId returns a Long, so the account id is boxed for the comparison.
        assertEquals(Long.valueOf(account.id), userModel.getUserId());
        assertEquals("Dora", userModel.getData().getName());
        assertNotNull(userModel.getSelfUrl());
        assertEquals("c0ffee01", UserVehicleModel_.getInstance_(app).getData().getChipId());
        // The vehicle arrives with its own self link.
        assertTrue(UserVehicleModel_.getInstance_(app).getData().hasLink("self"));
        assertTrue(userApi.notificationKeys().contains("key-1"));
        apiContext.removeDependency(dependency);

        // Kept across starts: a new model reads what an earlier one stored. (The singletons may hold the
        // context of an earlier test, so fresh models on this test's context are used here.)
        UserModel stored = new UserModel();
        // Each fresh model loads from storage on this test's context before it is used.
        stored.getDataFromStorage(app);
        // Writing through the first model stores the user; a second fresh model then reads "Dora"
        // back.
        stored.setData(userModel.getData());
        UserModel restarted = new UserModel();
        restarted.getDataFromStorage(app);
        assertEquals("Dora", restarted.getData().getName());
        // Clearing the storing model also removes the stored copy, so the next fresh model reads
        // null.
        stored.clear();
        UserModel afterSignOut = new UserModel();
        afterSignOut.getDataFromStorage(app);
        assertNull(afterSignOut.getData());

        // Signing out clears the user; the session goes with it.
        userModel.clear();
        // Clearing the shared user model has emptied the session model as well.
        assertFalse(SessionModel_.getInstance_(app).isDataAvailable());
    }
}

/*
 * Gives Robolectric tests a signed-in user on the stub backend and a way to wait for answers that
 * arrive on other threads. signIn starts the backend, creates an account with a random email and
 * pairs a vehicle to it. It then posts that email to the login endpoint over plain HTTP and parses
 * the reply into a Session, which fills the session, user and vehicle models. signIn writes the
 * static backend and account fields that social() and other tests read, so it must run before
 * them. signOut clears the three models, and await pumps the main looper while polling a
 * condition.
 */
package com.valberex.architecture.component.events;

import android.content.Context;

import com.google.gson.Gson;
import com.valberex.architecture.R;
import com.valberex.architecture.UnitPrinterHandler_;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.SocialApi;
import com.valberex.stub.backend.UserApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs a new account in (as a login would leave the models) and waits for the app's answers. */
public final class SocialTestSupport {

    /**
     * Written by each signIn call and null before the first one, so social() only works after a
     * signIn.
     */
    public static Backend backend;
    /**
     * The account made by the latest signIn; other tests read its id and vehicle from here.
     */
    public static UserApi.Account account;

    public static SocialApi social() {
        return backend.module(SocialApi.class);
    }

    /** A fresh account with a vehicle, signed in through the backend's login. */
    public static void signIn(Context context) throws Exception {
        // as the application does at start
        BaseView.setFontFamily(context.getString(R.string.font_family));
        // Asking for the instance is enough to create this singleton before any model is filled.
        UnitPrinterHandler_.getInstance_(context);
        backend = Backend.start();
        // A random UUID in the address gives every call its own email.
        String email = UUID.randomUUID() + "@example.org";
        account = backend.module(UserApi.class).createAccount("Ann Rider", email, "secret");
        // The serial adds the account id after a fixed prefix, so vehicles of different accounts
        // get different serials.
        backend.module(UserApi.class).pairVehicle(account, "C0FFEE" + account.id);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl + UserApi.BASE + "/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-CM-Api-Key", "test");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + email + "\",\"password\":\"secret\"}").getBytes(StandardCharsets.UTF_8));
        }
        String json;
        // The "\A" delimiter makes the Scanner return the whole body as one token; an empty body
        // would make next() throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            json = s.next();
        }
        Session session = new Gson().fromJson(json, Session.class);
        // All three models come from the one parsed session; a reply without a user would throw a
        // NullPointerException on the next line.
        SessionModel_.getInstance_(context).setData(session);
        UserModel_.getInstance_(context).setData(session.getUser());
        UserVehicleModel_.getInstance_(context).setData(session.getUser().getVehicle());
    }

    /** Leaves the app signed out, as the next test expects to find it. */
    public static void signOut(Context context) {
        // Clears the models in the reverse of the order signIn fills them.
        UserVehicleModel_.getInstance_(context).clear();
        UserModel_.getInstance_(context).clear();
        SessionModel_.getInstance_(context).clear();
    }

    /** Runs the main looper until the condition holds (the backend answers on its own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, so the wait ends after roughly 5 seconds
        // plus idle time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check, so a condition reached during the final sleep still passes, and
        // one never reached fails with "condition not reached" instead of hanging.
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}

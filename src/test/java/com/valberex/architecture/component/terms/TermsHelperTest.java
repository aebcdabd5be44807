/*
 * Signs a new account in through InitialLoginHandler_ and waits until UserModel_ has data. It then
 * runs TermsHelper.showTermsIfRequired twice for that user with the app's VolleyHandler_,
 * HeaderHelper_ and API key. The first run must show a dialog that cannot be cancelled, for terms
 * version 1. Accepting it must post a true answer to the backend. The second run must then report
 * that no terms were shown. The listener writes "shown" or "not shown" into one AtomicReference,
 * which is reset between the two runs.
 */
package com.valberex.architecture.component.terms;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;
import com.valberex.architecture.component.user.login.InitialLoginHandler;
import com.valberex.architecture.component.user.login.InitialLoginHandler_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.stub.backend.AccountApi;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9 terms: the latest version not agreed is shown in a dialog, the answer is posted for it, and an agreed version is not asked again. */
@RunWith(RobolectricTestRunner.class)
public class TermsHelperTest {

    /**
     * A longer limit than BaseRequestTest's, with a label naming the step being awaited.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        MainTestSupport.waitFor(what, 15000, condition);
    }

    @Test
    public void termsAreAskedUntilAgreed() {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        String email = UUID.randomUUID() + "@example.org";
        UserApi.Account account = backend.module(UserApi.class).createAccount("Tom", email, "secret1");
        AtomicBoolean loggedIn = new AtomicBoolean();
        // Login fills the user and API key models that showTermsIfRequired is given below; a login
        // error fails the test from inside the listener.
        InitialLoginHandler_.getInstance_(app).loginUserPass(email, "secret1", new InitialLoginHandler.InitialLoginListener() {
            @Override
            public void onLoginComplete() {
                loggedIn.set(true);
            }

            @Override
            public void onLoginFailed(RequestError error) {
                fail("login " + error);
            }
        });
        // Both conditions are needed, so the wait also covers the user data, whose id is read
        // below.
        waitFor("login", () -> loggedIn.get() && UserModel_.getInstance_(app).isDataAvailable());

        // A plain AppCompatActivity is enough to host the terms dialog.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> outcome = new AtomicReference<>();
        TermsHelper.ShowedTermsListener listener = new TermsHelper.ShowedTermsListener() {
            @Override
            public void showedTerms() {
                outcome.set("shown");
            }

            @Override
            public void didNotShowTerms() {
                outcome.set("not shown");
            }
        };
        new TermsHelper().showTermsIfRequired(host, VolleyHandler_.getInstance_(app), HeaderHelper_.getInstance_(app),
                UserModel_.getInstance_(app).getUserId().toString(), ApiKeyModel_.getInstance_(app).getData(), listener);
        // The helper first asks the server for the terms status, so the listener is called later.
        waitFor("terms status", () -> outcome.get() != null);
        assertEquals("shown", outcome.get());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed without an answer.
        assertFalse(shadowOf(dialog).isCancelable());
        // The first text in the dialog's custom area ends with the link to version 1 of the terms
        // on this backend.
        assertTrue(firstText(dialog).getText().toString().endsWith(backend.baseUrl + "/terms/1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AccountApi terms = backend.module(AccountApi.class);
        // The accept button posts the answer asynchronously; AccountApi shows what the backend
        // received for this account.
        waitFor("answer posted", () -> Boolean.TRUE.equals(terms.termsAnswer(account.id)));

        // Cleared so the wait below can only be met by the second call's answer.
        outcome.set(null);
        new TermsHelper().showTermsIfRequired(host, VolleyHandler_.getInstance_(app), HeaderHelper_.getInstance_(app),
                UserModel_.getInstance_(app).getUserId().toString(), ApiKeyModel_.getInstance_(app).getData(), listener);
        waitFor("terms status", () -> outcome.get() != null);
        // Version 1 is now agreed, so the helper reports that it showed nothing.
        assertEquals("not shown", outcome.get());
    }

    /**
     * The dialog's custom content frame is looked up by the appcompat id; its first child must be
     * a TextView.
     */
    private static TextView firstText(AlertDialog dialog) {
        android.view.ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        return (TextView) custom.getChildAt(0);
    }
}

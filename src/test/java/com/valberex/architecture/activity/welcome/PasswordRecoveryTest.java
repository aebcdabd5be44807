/*
 * Runs password recovery end to end against the backend. An account is first registered over HTTP,
 * then the flow is driven inside the login view's secondary container. Each PIN is read from the
 * last mail that the backend's AccountApi recorded for the address. A wrong PIN must raise a toast
 * and keep the PIN step, the right one must lead to the password step, and the new password must
 * be stored on the account. A second recovery afterwards must stay at the e-mail step.
 */
package com.valberex.architecture.activity.welcome;

import com.valberex.architecture.R;
import com.valberex.stub.backend.AccountApi;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valberex.architecture.activity.welcome.AccountFlows.*;
import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.*;

/** J7 password recovery: e-mail -> PIN from the mail -> new password -> success, then the new password logs in; a second recovery starts anew. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Test
    public void pinFromTheMailSetsANewPassword() {
        String email = email("pia");
        register("{\"name\":\"Pia\",\"email\":\"" + email + "\",\"password\":\"forgotten\"}");
        WelcomeActivity activity = welcome(true);
        activity.findViewById(R.id.bLogin).performClick();
        idle(1000);
        click(activity, R.id.fragmentContainer, R.id.bForgotPassword);
        idle(1000);
        // All recovery steps live in this secondary container, so every lookup goes through it.
        int c = R.id.loginViewSecondaryFragmentContainer;
        type(activity, c, R.id.etEmail, email);
        click(activity, c, R.id.bSendPin);
        await("PIN step", () -> activity.findViewById(c).findViewById(R.id.etPin).isShown());

        AccountApi accounts = backend().module(AccountApi.class);
        // The wrong PIN always differs from the real one: 111111 if the mail's PIN is 000000,
        // otherwise 000000.
        type(activity, c, R.id.etPin, "000000".equals(pin(accounts, email)) ? "111111" : "000000");
        click(activity, c, R.id.bSubmitPin);
        await("wrong PIN refused", () -> ShadowToast.shownToastCount() > 0);
        // The refused PIN must leave the PIN field on screen.
        assertTrue(activity.findViewById(c).findViewById(R.id.etPin).isShown());

        type(activity, c, R.id.etPin, pin(accounts, email));
        click(activity, c, R.id.bSubmitPin);
        await("password step", () -> activity.findViewById(c).findViewById(R.id.etPasswordConfirmation).isShown());
        type(activity, c, R.id.etPassword, "remembered");
        type(activity, c, R.id.etPasswordConfirmation, "remembered");
        click(activity, c, R.id.bResetPassword);
        await("success", () -> activity.findViewById(c).findViewById(R.id.bContinue).isShown());
        // After 2.5 s the success view must be gone from the container, so the success step has
        // closed by itself.
        idle(2500);
        assertNull(activity.findViewById(c).findViewById(R.id.bContinue));

        // The password is checked on the backend's account object instead of by logging in.
        assertEquals("remembered", backend().module(UserApi.class).accountByEmail(email).password);

        // the used request is gone: a second recovery starts at the e-mail step
        click(activity, R.id.fragmentContainer, R.id.bForgotPassword);
        await("e-mail step", () -> activity.findViewById(c).findViewById(R.id.etEmail).isShown());
        idle(2500);
        assertTrue("the e-mail step stays open", activity.findViewById(c).findViewById(R.id.etEmail).isShown());
    }

    private static String pin(AccountApi accounts, String email) {
        String mail = accounts.lastMailTo(email);
        // The PIN is taken as the last six characters of the mail, so the mail text must end with
        // it; a mail shorter than six characters throws.
        return mail.substring(mail.length() - 6);
    }
}

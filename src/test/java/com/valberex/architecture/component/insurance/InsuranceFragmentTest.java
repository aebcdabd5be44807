/*
 * Drives the insurance purchase through a bare host activity. The user is signed in on the stub
 * backend, the API context is loaded, and the fragment is walked through packages, the details
 * form and card entry. EveryPay.gateway is a static field the test swaps: with the declining
 * gateway a payment ends in a toast and an expiry of 0. With a gateway that returns a token, the
 * success dialog appears and the backend reports an expiry in the future. The @After method puts
 * the declining gateway back and signs out, and insuredUntil reads the backend directly with the
 * current session id.
 */
package com.valberex.architecture.component.insurance;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.everypay.sdk.EveryPay;
import com.everypay.sdk.api.responsedata.EveryPayTokenResponseData;
import com.valberex.architecture.R;
import com.valberex.architecture.component.insurance.fragment.InsuranceFragmentListener;
import com.valberex.architecture.component.insurance.fragment.InsuranceFragment_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.stub.backend.UserApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valberex.architecture.component.events.SocialTestSupport.account;
import static com.valberex.architecture.component.events.SocialTestSupport.await;
import static com.valberex.architecture.component.events.SocialTestSupport.backend;
import static com.valberex.architecture.component.events.SocialTestSupport.signIn;
import static com.valberex.architecture.component.events.SocialTestSupport.signOut;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InsuranceFragmentTest {

    /**
     * The activity holds only a container with the fragment and implements the fragment's listener
     * interface.
     */
    public static class Host extends AppCompatActivity implements InsuranceFragmentListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views inflate with it.
            setTheme(R.style.Theme_Valberex);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.tripDetailFragmentContainer);
            setContentView(root);
            // commitNow attaches the fragment synchronously, so its views can be found as soon as
            // setup() returns.
            getSupportFragmentManager().beginTransaction().add(R.id.tripDetailFragmentContainer, InsuranceFragment_.builder().build()).commitNow();
        }

        /**
         * Left empty because the test never starts pairing.
         */
        public void onPairVehicleClicked() {
        }
    }

    @After
    public void unpaid() {
        // Runs after every test, including a failed one, so a paying gateway never carries over to
        // the next test.
        EveryPay.gateway = EveryPay.DECLINING_GATEWAY;
        signOut(RuntimeEnvironment.getApplication());
    }

    private long insuredUntil() {
        // Reads expiryDate as a long from the backend's insurance record; the test treats 0 as not
        // insured.
        return com.google.gson.JsonParser.parseString(get("/vehicles/" + account.vehicle.id + "/insurance")).getAsJsonObject().get("expiryDate").getAsLong();
    }

    private static String get(String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl + UserApi.BASE + path).openConnection();
            // The session id comes from the SessionModel that signIn fills, so this only works
            // after signIn.
            c.setRequestProperty("X-Session-Id", com.valberex.architecture.component.user.repository.model.SessionModel_.getInstance_(RuntimeEnvironment.getApplication()).getData().getSessionId());
            try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return s.next();
            }
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so the lambdas passed to await need no
            // checked exceptions and a failed request fails the test.
            throw new AssertionError(e);
        }
    }

    private static void pick(Host host, int viewId, int item) {
        host.findViewById(viewId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks list position item in the newest dialog, the one opened by the click above.
        dialog.getListView().performItemClick(null, item, item);
    }

    /** J42: packages, details and card lead to the billing service, which leaves the vehicle unpaid; a paid card insures it. */
    @Test
    public void purchaseIsDeclinedUnlessTheCardIsPaid() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        // as at app start, where the user component keeps the API context loaded
        UserApiContextModel_ apiContext = UserApiContextModel_.getInstance_(RuntimeEnvironment.getApplication());
        // A no-op dependency is enough to load the context; the wait then holds until the
        // payment_params link that the payment step needs is present.
        apiContext.addDependency(() -> { });
        await(() -> apiContext.isDataAvailable() && apiContext.getData().hasLink("payment_params"));
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TextView status = host.findViewById(R.id.tvInsuranceStatus);
        // The none status shows once the fragment has its insurance state for the vehicle.
        await(() -> host.getString(R.string.text_insurance_none).contentEquals(status.getText()));

        host.findViewById(R.id.bCheckItOut).performClick();
        await(() -> host.findViewById(R.id.tvPricePerMonth) != null && ((TextView) host.findViewById(R.id.tvPricePerMonth)).length() > 0);
        assertEquals("15.0", ((TextView) host.findViewById(R.id.tvPricePerMonth)).getText().toString());
        ((CheckBox) host.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        host.findViewById(R.id.bProceedFromPackages).performClick();
        // The name field is prefilled from the user that signIn stored ("Ann Rider").
        assertEquals("Ann Rider", ((EditText) host.findViewById(R.id.etName)).getText().toString());
        ((EditText) host.findViewById(R.id.etAddress)).setText("Main Street 1");
        host.findViewById(R.id.bContinueFromDetailsForm).performClick();
        // Child 2 of the flipper is the card step reached after the packages and details steps.
        assertEquals(2, ((ViewFlipper) host.findViewById(R.id.vfContent)).getDisplayedChild());

        ((EditText) host.findViewById(R.id.cc_number)).setText("4111111111111111");
        ((EditText) host.findViewById(R.id.cc_cvc)).setText("123");
        pick(host, R.id.cc_month, 11);
        pick(host, R.id.cc_year, 5);
        host.findViewById(R.id.bPayNow).performClick();
        await(() -> "Payment declined".equals(ShadowToast.getTextOfLatestToast()));
        // A declined payment leaves the backend expiry at 0.
        assertEquals(0, insuredUntil());

        // This gateway approves every payment and returns a token built from the order reference,
        // for example "tok-" followed by that reference.
        EveryPay.gateway = (card, params, deviceInfo) -> new EveryPayTokenResponseData("tok-" + params.orderReference);
        host.findViewById(R.id.bPayNow).performClick();
        // The success dialog is recognised by its thanks button.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bGreatThanks) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bGreatThanks).performClick();
        // The backend expiry must lie after the current time, and then the status text changes to
        // the insured form.
        await(() -> insuredUntil() > System.currentTimeMillis());
        await(() -> status.getText().toString().startsWith("Insured from"));
    }
}

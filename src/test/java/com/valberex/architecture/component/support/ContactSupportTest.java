/*
 * Signs in a user, then hosts ContactSupportViewFragment_ in a bare FragmentActivity. It checks
 * that the name field is prefilled, that an empty message gets the server's refusal as a toast,
 * and that a real message reaches the SupportApi module of the stub backend as an error report
 * with the user's name, email and vehicle. It ends by clearing the vehicle model, after which
 * sending is refused locally with a toast.
 */
package com.valberex.architecture.component.support;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.fragment.ContactSupportViewFragment_;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.SupportApi;
import com.valberex.stub.backend.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J18: the in-app contact form sends an error report to the bike's errorreport link, and tells whether it was sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

    @Test
    public void formIsPrefilledAndSendsTheMessage() {
        // The returned account supplies the email and the vehicle id that the report is checked
        // against.
        UserApi.Account account = MainTestSupport.signIn("Erik");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ContactSupportViewFragment_.builder().build()).commitNow();
        // The name is filled in asynchronously from the signed-in user's data, so the test waits
        // for it.
        MainTestSupport.waitFor(() -> "Erik".contentEquals(((EditText) activity.findViewById(R.id.etName)).getText()));

        // a message the server refuses is told, and the form can send again
        ViewFlipper send = activity.findViewById(R.id.vfSend);
        // Sending with an empty message draws the server's 400 refusal, shown as a toast, and the
        // flipper goes back to child 0.
        activity.findViewById(R.id.bSend).performClick();
        MainTestSupport.waitFor(() -> "message is required [400]".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, send.getDisplayedChild());

        ((EditText) activity.findViewById(R.id.etMessage)).setText("The light stays off");
        activity.findViewById(R.id.bSend).performClick();

        // Reads reports through Backend.start(); the test relies on this giving the same backend
        // the app sent to.
        SupportApi support = Backend.start().module(SupportApi.class);
        // Waits for a report for this account's vehicle, since reports from other tests may
        // already be there.
        MainTestSupport.waitFor(() -> support.reports().stream().anyMatch(r -> r.vehicleId == account.vehicle.id));
        List<SupportApi.ErrorReport> reports = support.reports();
        // The newest report is taken as the one just sent.
        SupportApi.ErrorReport report = reports.get(reports.size() - 1);
        assertEquals("The light stays off", report.message);
        assertEquals("Erik", report.name);
        assertEquals(account.email, report.email);
        // After the success toast, the flipper is back on child 0 so the form can send again.
        MainTestSupport.waitFor(() -> activity.getString(R.string.text_message_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, send.getDisplayedChild());

        // with no paired bike (unpairing clears the vehicle model) there is nowhere to send to, and the user is told
        UserVehicleModel_.getInstance_(activity).setData(null);
        ((EditText) activity.findViewById(R.id.etMessage)).setText("The light stays off");
        activity.findViewById(R.id.bSend).performClick();
        // Checked without waiting: with no vehicle, the refusal toast appears before any request
        // is made.
        assertEquals(activity.getString(R.string.err_contact_support_no_vehicle), ShadowToast.getTextOfLatestToast());
    }
}

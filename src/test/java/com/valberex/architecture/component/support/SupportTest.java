/*
 * Opens the support view of MainActivity_ for a signed-in user and walks the FAQ in one ListView.
 * The stub server's list has two top rows, a group and a loose question. A click on the group
 * shows its questions, a click on a question shows its answer, and the answer leads on to the
 * contact form. Back presses retrace each step. Without a paired vehicle, the support view shows
 * the pairing offer instead, and its button starts VehiclePairingActivity_.
 */
package com.valberex.architecture.component.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.activity.vehiclepairing.VehiclePairingActivity_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the FAQ lists its groups and loose questions, a group its questions, a question its answer and the contact form; without a bike, pairing. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Builds the row view straight from the adapter and reads its text, so no layout pass is
     * needed; the row view must be a TextView.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void groupsQuestionsAndAnswer() {
        MainTestSupport.signIn("Nora");
        MainActivity_ main = MainTestSupport.startMain();
        main.findViewById(R.id.bSupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lv_faq);
        // The FAQ arrives from the server, so the test waits for the two top rows.
        MainTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Battery", row(list, 0));
        assertEquals("How do I pair my bike?", row(list, 1));

        // Clicking the group swaps the same ListView's contents for its questions; row 1 is the
        // winter question.
        list.performItemClick(null, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("How do I store the battery in winter?", row(list, 1));
        // A question opens a separate answer view, which needs the looper idled before tvAnswer
        // can be found.
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Keep it indoors at about half charge.", ((TextView) main.findViewById(R.id.tvAnswer)).getText().toString());
        main.findViewById(R.id.bContactSupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.etMessage));

        // The first back press leaves the contact form and the answer view, which is why tvAnswer
        // is gone.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.findViewById(R.id.tvAnswer));
        // The second back press goes from the group's questions to the top level; the list updates
        // without idling the looper.
        main.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Battery", row(list, 0));
    }

    @Test
    public void withoutABikeItOffersPairing() {
        MainTestSupport.signIn("Nora");
        MainActivity_ main = MainTestSupport.startMain();
        // Clearing the vehicle model before support opens makes the view show its unpaired child,
        // 0.
        UserVehicleModel_.getInstance_(main).clear();
        main.findViewById(R.id.bSupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.vf_vehicle_paired)).getDisplayedChild());
        main.findViewById(R.id.b_pair_vehicle_now).performClick();
        assertEquals(VehiclePairingActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

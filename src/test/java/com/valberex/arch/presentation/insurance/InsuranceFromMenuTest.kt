/*
 * Follows the insurance entry from the main screen to a created policy for a user signed in
 * through MainTestSupport. The test sets the user's language and location before looking at the
 * entry, and checks that clicking it starts InsuranceActivity. It then builds that activity from
 * the recorded intent and walks the form with InsuranceFormTest's helpers. Finally it reads the
 * stored policy from the stub backend and checks the header on the policy page.
 */
package com.valberex.arch.presentation.insurance

import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.fillBike
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.fillPersonalData
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.openForm
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.page
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.pager
import com.valberex.arch.presentation.insurance.InsuranceFormTest.Companion.payAndCreate
import com.valberex.architecture.R as ArchR
import com.valberex.matebike.R
import com.valberex.architecture.activity.main.MainTestSupport
import com.valberex.architecture.component.location.model.LocationModel_
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_
import com.valberex.stub.backend.Backend
import com.valberex.stub.backend.InsuranceApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J15's insurance entry opens the Kotlin insurance screen, where a new user signs up (J43-J46) and sees the policy. */
@RunWith(RobolectricTestRunner::class)
class InsuranceFromMenuTest {

    @Test
    fun menuEntryOpensTheSignUpOfTheSignedInUserWhoGetsAPolicy() {
        val app = RuntimeEnvironment.getApplication()
        // The account's id is used later to look up its policies at the backend.
        val account = MainTestSupport.signIn("Mia")
        val main = MainTestSupport.startMain()
        // The entry shows to a German-speaking user in Germany; the insurance screen takes the language.
        UserLanguageModel_.getInstance_(app).setData("de")
        // These coordinates lie in Berlin, which places the user in Germany.
        LocationModel_.getInstance_(app).setData(Location("test").apply { latitude = 52.52; longitude = 13.40 })
        val entry = main.findViewById<View>(ArchR.id.bInsurance)
        assertEquals(View.VISIBLE, entry.visibility)
        entry.performClick()
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity itself.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InsuranceActivity::class.java.name, intent.component!!.className)

        // Building from the recorded intent keeps whatever the menu put into it.
        val a = openForm(Robolectric.buildActivity(InsuranceActivity::class.java, intent).setup().get())
        // The screen's configuration carries German, the language set on the user model above.
        assertEquals("de", a.resources.configuration.locale.language)
        fillPersonalData(a.model)
        a.model.nextClicked()
        waitFor("bike page") { pager(a).currentItem == 4 }
        // A price of 1400 lies inside the kasko plan's range, which ends at 1500, so the bike page
        // lets the user go on to payment.
        fillBike(a.model, "1400")
        a.model.nextClicked()
        waitFor("payment page") { pager(a).currentItem == 5 }
        payAndCreate(a)
        // single() fails the test unless exactly one policy is stored for this account.
        val policy = Backend.start().module(InsuranceApi::class.java).policies(account.id).single()
        assertEquals("kasko", policy["tariffType"])
        // The backend's map returns the price as a Double, hence 1400.0.
        assertEquals(1400.0, policy["bikePurchasePrice"])
        // Once the policy is created, position 0 holds the policy page, whose header body is
        // checked.
        val header = page(a, 0)!!.findViewById<RecyclerView>(ArchR.id.form_list_view).findViewById<TextView>(ArchR.id.body)
        assertEquals(a.getString(R.string.insurance_form_body_after_signup), header.text.toString())
    }
}

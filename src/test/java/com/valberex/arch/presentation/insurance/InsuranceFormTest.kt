/*
 * Tests the insurance sign-up form and provides the helpers that InsuranceFromMenuTest reuses.
 * openForm steps through the tutorial, the first plan and the second tutorial to page 3, the first
 * form page. fillPersonalData and fillBike set fields straight on the model, and payAndCreate
 * finishes with IBAN payment, after which the pager holds only the policy page at position 0. The
 * tests cover refused input, a spinner choice surviving scrolling, and the draft that closing
 * saves.
 */
package com.valberex.arch.presentation.insurance

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import com.valberex.arch.ArchTestSupport
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.PaymentType
import com.valberex.architecture.R as ArchR
import com.valberex.matebike.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsuranceFormTest {
    @Before
    fun setUp() {
        ArchTestSupport.signIn(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ArchTestSupport.signOut(RuntimeEnvironment.getApplication())

    companion object {
        // This is the activity's outer pager, and its currentItem is the page index the tests
        // track.
        fun pager(a: InsuranceActivity) = a.findViewById<ViewPager2>(ArchR.id.view_pager)

        // Returns null until the page's fragment exists and has a view, which is why the waits
        // poll it.
        fun page(a: InsuranceActivity, position: Int): View? = a.supportFragmentManager.findFragmentByTag("f$position")?.view

        /** Through the tutorial and the plan choice (the first: kasko, up to 1500) to the first form page. */
        fun openForm(a: InsuranceActivity = Robolectric.buildActivity(InsuranceActivity::class.java).setup().get()): InsuranceActivity {
            waitFor("tutorial") { page(a, 0) != null }
            page(a, 0)!!.findViewById<Button>(R.id.fwd_btn).performClick()
            // Elvis binds tighter than the comparison, so a missing page or pager counts as 0
            // cards, meaning not ready yet.
            waitFor("plans") { page(a, 1)?.findViewById<ViewPager>(ArchR.id.insurance_plan_pager)?.childCount ?: 0 > 0 }
            // Child 0 is the first plan card, and the form's later price check is made against
            // this choice.
            page(a, 1)!!.findViewById<ViewPager>(ArchR.id.insurance_plan_pager).getChildAt(0).findViewById<Button>(R.id.choose_plan).performClick()
            waitFor("second tutorial") { page(a, 2) != null && pager(a).currentItem == 2 }
            page(a, 2)!!.findViewById<Button>(R.id.fwd_btn).performClick()
            // Page 3 counts as shown only once its form list has rows laid out.
            waitFor("form") { pager(a).currentItem == 3 && page(a, 3)?.findViewById<RecyclerView>(ArchR.id.form_list_view)?.childCount ?: 0 > 0 }
            return a
        }

        fun fillPersonalData(m: InsuranceModel) {
            // The setters are called on the model directly instead of typing into the views, so no
            // row has to be on screen.
            m.setPersonFirstName("Ann"); m.setPersonLastName("Rider")
            m.setPersonDOBDay("7"); m.setPersonDOBMonth("3"); m.setPersonDOBYear("1990")
            m.setPhoneNumber("+49301234567"); m.setEmailAddress("ann@example.org")
            m.setPersonAddressStreetApt("Hauptstr. 1"); m.setPersonAddressCitySuburb("Berlin"); m.setPersonAddressZip("10115")
        }

        fun fillBike(m: InsuranceModel, price: String) {
            m.setBikeSpeedLimitAgreed(true); m.setAgreedUndamaged(true)
            m.setBikeManufacturer("Valberex"); m.setBikeModel("City"); m.setBikeSerial("FR-1"); m.setBikeBatterySerial("BAT-1")
            // The price is a parameter so callers can pick a value inside or outside the chosen
            // plan's range, such as 1400 or 1600.
            m.setBikePurchasePrice(price)
            m.setBikePurchaseDateDay("1"); m.setBikePurchaseDateMonth("6"); m.setBikePurchaseDateYear("2026")
        }

        /** Pays by IBAN, creates the policy and waits for the policy page. */
        fun payAndCreate(a: InsuranceActivity) {
            val m = a.model
            m.setPaymentMethod(PaymentType.IBAN)
            m.setIBANNumber("DE89370400440532013000"); m.setBic("COBADEFFXXX")
            m.setIbanFirstName("Ann"); m.setIbanLastName("Rider")
            m.setSepaAgree(true); m.setCCAgree(true); m.setIbanIHaveRead(true)
            m.createPolicyClicked()
            waitFor("policy page") {
                // After creation the adapter holds a single item, so position 0 now shows the
                // policy page instead of the tutorial.
                pager(a).adapter!!.itemCount == 1 && page(a, 0)?.findViewById<RecyclerView>(ArchR.id.form_list_view)?.childCount ?: 0 > 0
            }
        }
    }

    @Test
    fun emptyFieldAndAPriceOutsideTheChosenPlansRangeAreRefused() {
        val a = openForm()
        val m = a.model
        // Pressing next on the untouched first page must leave the pager on page 3.
        m.nextClicked()
        // Idling runs any queued page change before the assertion, so staying on 3 is a real
        // refusal.
        shadowOf(a.mainLooper).idle()
        assertEquals(3, pager(a).currentItem)
        // findViewById returns the first text-input layout found in the list, which is the first
        // row.
        val firstNameField = page(a, 3)!!.findViewById<RecyclerView>(ArchR.id.form_list_view)
                .findViewById<TextInputLayout>(ArchR.id.sub_field_text_input_layout)
        assertEquals(a.getString(R.string.insurance_general_validation_error), firstNameField.error.toString())

        fillPersonalData(m)
        m.nextClicked()
        // With the personal data filled, next succeeds, and page 4 holds the bike fields.
        waitFor("bike page") { pager(a).currentItem == 4 }
        fillBike(m, "1600")
        m.nextClicked()
        shadowOf(a.mainLooper).idle()
        // 1600 lies outside the chosen range 500 - 1500.
        assertEquals(4, pager(a).currentItem)
    }

    @Test
    fun aPickedTitleStaysWhenItsRowIsScrolledAwayAndBack() {
        val a = openForm()
        val list = page(a, 3)!!.findViewById<RecyclerView>(ArchR.id.form_list_view)
        val titles = list.findViewById<Spinner>(ArchR.id.spinner)
        // Index 1 differs from the spinner's starting position 0, so a new selection is made.
        titles.setSelection(1)
        shadowOf(a.mainLooper).idle()
        val picked = titles.selectedItem as String
        assertEquals(picked, a.model.signupInfoValue!!.getValue(InfoValue.TITLE))
        // Scrolling to the last row and back lets the title row leave the screen and be bound
        // again, and the model's value must survive this.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(a.mainLooper).idle()
        list.scrollToPosition(0)
        shadowOf(a.mainLooper).idle()
        assertEquals(picked, a.model.signupInfoValue!!.getValue(InfoValue.TITLE))
    }

    @Test
    fun closingTheFormSavesTheDraftWithoutPaymentAndTheNextStartRestoresIt() {
        val a = openForm()
        fillPersonalData(a.model)
        a.model.setIBANNumber("DE89370400440532013000")
        // Closing asks for confirmation, and the positive button confirms it.
        a.model.closeClicked()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("close") { a.isFinishing }

        // A new activity instance has to load the draft that the first one saved.
        val again = Robolectric.buildActivity(InsuranceActivity::class.java).setup().get()
        val info = again.model.signupInfoValue!!
        assertEquals("Ann", info.getValue(InfoValue.FIRST_NAME))
        assertEquals("10115", info.getValue(InfoValue.PERSON_ADDRESS_ZIP))
        // The IBAN set before closing comes back null, so payment fields are left out of the
        // draft.
        assertNull(info.getValue(InfoValue.IBAN_NUMBER))
    }
}

/*
 * Checks how a refused policy request travels from InsuranceAccessImp to the message the insurance
 * screen shows. A filled sign-up map is sent for a freshly signed-in user, and the refusal must
 * arrive as an InsuranceCreationThrowable with code 1057. InsuranceModel.handleError then turns
 * that code, an unmapped code and a connection failure into their messages.
 */
package com.valberex.arch.access

import android.os.Looper
import com.android.volley.NoConnectionError
import com.valberex.arch.ArchTestSupport
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.arch.data.InfoValue.*
import com.valberex.arch.data.PaymentType
import com.valberex.arch.data.getDefaultInfoMap
import com.valberex.arch.presentation.insurance.InsuranceModel
import com.valberex.matebike.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsuranceAccessImpTest {

    /**
     * Clears the session and user models after each test, so the next one starts signed out.
     */
    @After
    fun tearDown() = ArchTestSupport.signOut(RuntimeEnvironment.getApplication())

    @Test
    fun refusedPolicyBringsTheServersCodeToItsOwnMessage() {
        val app = RuntimeEnvironment.getApplication()
        val userId = ArchTestSupport.signIn(app)
        val info = getDefaultInfoMap()
        listOf(FIRST_NAME to "Ann", LAST_NAME to "Rider", PERSON_DOB_DAY to "7", PERSON_DOB_MONTH to "3", PERSON_DOB_YEAR to "1990",
                PHONE_NUMBER to "+49301234567", EMAIL to "ann@example.org", PERSON_STREET_ADDRESS to "Hauptstr. 1",
                PERSON_ADDRESS_ZIP to "10115", PERSON_CITY_SUBURB to "Berlin", PAYMENT_TYPE to PaymentType.CREDIT_CARD.toString(),
                CC_NUMBER to "4111111111111111", CC_DATE to "05/2030", PAYMENT_FIRST_NAME to "Ann", PAYMENT_LAST_NAME to "Rider",
                BIKE_MANUFACTURER to "Valberex", BIKE_MODEL to "City", BIKE_SERIAL to "FR-1", BIKE_BAT_SERIAL to "BAT-1",
                BIKE_PURCHASE_DATE_DAY to "1", BIKE_PURCHASE_DATE_MONTH to "6", BIKE_PURCHASE_DATE_YEAR to "2026",
                BIKE_PRICE to "20000", TARIFF_NAME to "kasko").forEach { info.setValue(it.first, it.second) }

        var error: Throwable? = null
        // The success callback does nothing, and the error callback stores the Throwable so the
        // wait below can poll for it.
        InsuranceAccessImp(app).createPolicy(info, arrayListOf(), userId, "test").subscribe({}, { error = it })
        waitFor("refusal") { error != null }
        // The cast fails the test if the error has any other type, and 1057 is the code the stub
        // returns for this request.
        assertEquals(1057, (error as InsuranceCreationThrowable).errorCode)

        val model = InsuranceModel(app)
        model.handleError(error!!)
        // Idling the main looper runs whatever handleError queued there, so hasError holds the new
        // value before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.insurance_error_could_not_create_policy_1057, model.hasError.value!!.localisedError)
        // Code 1061 has no message of its own, so the model falls back to the general string and
        // keeps the server's text next to it.
        model.handleError(InsuranceCreationThrowable("unknown tariff", 1061))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(InsuranceModel.InsuranceError(R.string.insurance_error_general, "unknown tariff"), model.hasError.value)
        // The no-internet message is reached even though the NoConnectionError is only the cause
        // of a plain Throwable.
        model.handleError(Throwable(NoConnectionError()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.insurance_error_no_internet, model.hasError.value!!.localisedError)
    }
}

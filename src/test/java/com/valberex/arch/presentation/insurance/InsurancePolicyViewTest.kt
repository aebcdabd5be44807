/*
 * Checks the policy page shown to a signed-in user for whom the backend already holds policies.
 * The header names the policy number and its active state, the create button is hidden, and the
 * claim row opens the claim URL in a browser. Policies are created by posting JSON straight to the
 * stub backend's insurance endpoint for the user id saved in setUp.
 */
package com.valberex.arch.presentation.insurance

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.ArchTestSupport
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.architecture.R as ArchR
import com.valberex.matebike.R
import com.valberex.stub.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class InsurancePolicyViewTest {
    /**
     * Set in setUp from the signed-in account and used in both the backend path and the request
     * body.
     */
    private var userId = 0L

    @Before
    fun setUp() {
        userId = ArchTestSupport.signIn(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ArchTestSupport.signOut(RuntimeEnvironment.getApplication())

    /** A policy bought earlier, created at the backend as the app's sign-up posts it. */
    private fun existingPolicyNumber(): String {
        // Here the API key is sent as a query parameter rather than as a header.
        val c = URL(Backend.start().baseUrl + "/userapi/v1/user/$userId/insurance?apiKey=test").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use {
            // The body carries the policy holder, card payment, bike data and a theft tariff, with
            // an empty list of document ids.
            it.write(("{\"userId\":$userId,\"policyHolder\":{\"firstName\":\"Ann\",\"lastName\":\"Rider\",\"email\":\"ann@example.org\"}," +
                    "\"payment\":{\"type\":\"credit_card\",\"cardNumber\":\"4111111111111111\",\"interval\":\"year\"}," +
                    "\"product\":{\"manufacturer\":\"Valberex\",\"model\":\"City\",\"serialNumber\":\"FR-9\",\"batterySerialNumber\":\"BAT-9\",\"dateOfPurchase\":\"2026-6-1\",\"purchasePrice\":2500.0}," +
                    "\"tariff\":{\"type\":\"theft\",\"insuranceStartDate\":\"2026-12-01\"},\"documentIds\":[]}").toByteArray())
        }
        // The regular expression takes everything up to the closing quote after policyNumber, and
        // the !! fails the test if the field is missing.
        return Regex("\"policyNumber\":\"([^\"]+)\"").find(c.inputStream.bufferedReader().readText())!!.groupValues[1]
    }

    @Test
    fun existingPolicyIsShownWithItsClaimLink() {
        // This first number is discarded, because the call only makes sure an older policy exists.
        existingPolicyNumber()
        // two policies: the header and the claim link name the newest, whose details the page shows
        val number = existingPolicyNumber()
        val a = Robolectric.buildActivity(InsuranceActivity::class.java).setup().get()
        // The page counts as loaded once its form list has rows.
        waitFor("policy page") { a.supportFragmentManager.findFragmentByTag("f0")?.view?.findViewById<RecyclerView>(ArchR.id.form_list_view)?.childCount ?: 0 > 0 }
        val list = a.supportFragmentManager.findFragmentByTag("f0")!!.requireView().findViewById<RecyclerView>(ArchR.id.form_list_view)
        // The header is the body string with the number filled in, followed by the active text.
        assertEquals(a.getString(R.string.insurance_form_body, number) + a.getString(R.string.insurance_active),
                list.findViewById<TextView>(ArchR.id.body).text.toString())
        // With a policy present, the floating create button frame is hidden.
        assertEquals(View.GONE, a.findViewById<View>(ArchR.id.floating_create_button_frame).visibility)

        // Only rows laid out as children are searched, and first() throws if none of them shows
        // the claim text.
        val claim = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(ArchR.id.action_text)?.text == a.getString(R.string.insurance_accident_make_claim) }
        claim.performClick()
        // The wait only peeks, so the intent stays queued and the next line takes it.
        waitFor("browser") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val browser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The claim URL is a string resource with the policy number filled in.
        assertEquals(a.getString(R.string.insurance_accident_claim_url, number), browser.dataString)
    }
}

/*
 * Walks the first pages of the insurance sign-up for a signed-in user. The pages are the tutorial
 * page, the plan cards priced from the backend, and the tariff that choosing a plan writes into
 * the model. The pages live in a ViewPager2 whose fragments are found by tag, and each step is
 * awaited because pages and prices load asynchronously.
 */
package com.valberex.arch.presentation.insurance

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.valberex.arch.ArchTestSupport
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.arch.data.InfoValue
import com.valberex.architecture.Utils
import com.valberex.architecture.R as ArchR
import com.valberex.matebike.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InsuranceActivityTest {

    /**
     * Each test starts with a newly created account signed in.
     */
    @Before
    fun setUp() {
        ArchTestSupport.signIn(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ArchTestSupport.signOut(RuntimeEnvironment.getApplication())

    /**
     * Returns the view of whichever page the pager currently shows. The !! fails the test if that
     * fragment has not been created.
     */
    private fun page(activity: InsuranceActivity): View {
        val pager = activity.findViewById<ViewPager2>(ArchR.id.view_pager)
        // FragmentStateAdapter tags each page fragment with f followed by its item id, which here
        // is the position.
        val fragment = activity.supportFragmentManager.findFragmentByTag("f" + pager.currentItem)
        return fragment!!.requireView()
    }

    @Test
    fun tutorialLeadsToPlansPricedFromTheBackendAndChoosingOneSetsTheTariff() {
        val activity = Robolectric.buildActivity(InsuranceActivity::class.java).setup().get()
        // The progress view is hidden once the sign-up pages are ready.
        waitFor("sign-up pages") { activity.findViewById<View>(ArchR.id.insurance_progress).visibility == View.GONE }
        // Position 0 is the tutorial, and its fragment must have a view before its title can be
        // read.
        waitFor("tutorial") { activity.supportFragmentManager.findFragmentByTag("f0")?.view != null }
        assertEquals(activity.getString(R.string.tutorial_title_0), page(activity).findViewById<TextView>(R.id.tutorial_title).text.toString())

        page(activity).findViewById<Button>(R.id.fwd_btn).performClick()
        // Both conditions are needed: the pager must have moved to 1, and the nested plan pager
        // must have its adapter.
        waitFor("plan cards") {
            activity.findViewById<ViewPager2>(ArchR.id.view_pager).currentItem == 1 &&
                    activity.supportFragmentManager.findFragmentByTag("f1")?.view?.findViewById<ViewPager>(ArchR.id.insurance_plan_pager)?.adapter != null
        }
        // The plans sit in an older ViewPager nested inside the page.
        val plans = page(activity).findViewById<ViewPager>(ArchR.id.insurance_plan_pager)
        assertEquals(3, plans.adapter!!.count)
        val card = plans.getChildAt(0)
        // Damage cover comes first, priced monthly (the form's default interval) for the lowest range.
        assertEquals(activity.getString(R.string.insurance_kasko_heading), card.findViewById<TextView>(R.id.pack_title).text.toString())
        // The expected price is formatted with the app's own currency helper, so the check does
        // not depend on the locale's number format.
        assertEquals(Utils.toCurrencyString(activity, 8.25), card.findViewById<TextView>(R.id.pack_price).text.toString())

        // Choosing a plan moves the outer pager on to the second tutorial page at index 2.
        card.findViewById<Button>(R.id.choose_plan).performClick()
        waitFor("tutorial page 2") { activity.findViewById<ViewPager2>(ArchR.id.view_pager).currentItem == 2 }
        // The chosen card's tariff name ends up in the model's sign-up info.
        assertEquals("kasko", activity.model.signupInfoValue!!.getValue(InfoValue.TARIFF_NAME))
    }
}

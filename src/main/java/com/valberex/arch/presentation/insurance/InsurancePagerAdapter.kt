/*
 * Builds the page sequence for a ViewPager2 insurance flow and creates one fragment per position,
 * passing each fragment its page type index and the signup flag as arguments. The page list is
 * fixed at construction: six pages (tutorial, overview, tutorial, then three form steps) when
 * there is no policy, otherwise a single form page.
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.valberex.arch.presentation.insurance.form.InsuranceFormFragment

class InsurancePagerAdapter(fa: FragmentActivity, hasPolicy: Boolean, private val hasShowSignupAlready: Boolean) : FragmentStateAdapter(fa) {
    private val pages = InsurancePages(hasPolicy)

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment {
        // The type picks the fragment class, while the index tells fragments of the same type
        // apart; for example, position 4 without a policy is FORM with index 1.
        val pageTypeIndex = pages[position].pageTypeIndex
        val fragment = when (pages[position].type) {
            InsurancePageType.TUTORIAL -> InsuranceTutorialFragment()
            InsurancePageType.OVERVIEW -> InsuranceOverviewFragment()
            InsurancePageType.FORM -> InsuranceFormFragment()
        }
        val bundle = Bundle()
        // These argument keys are plain strings, so any code reading the arguments must use
        // exactly the same text.
        bundle.putInt("InsuranceFragment.pageTypeIndex", pageTypeIndex)
        bundle.putBoolean("InsuranceFragment.hasAlreadyShowSignupAlready", hasShowSignupAlready)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * The list is filled once in init, and its size and order fix the adapter's positions.
     */
    class InsurancePages(hasPolicy: Boolean) : java.util.ArrayList<InsurancePage>() {
        init {
            if (!hasPolicy) {
                add(InsurancePage(InsurancePageType.TUTORIAL, 0))
                add(InsurancePage(InsurancePageType.OVERVIEW, 0))
                add(InsurancePage(InsurancePageType.TUTORIAL, 1))
                add(InsurancePage(InsurancePageType.FORM, 0))
                add(InsurancePage(InsurancePageType.FORM, 1))
                add(InsurancePage(InsurancePageType.FORM, 2))
            } else {
                // The single page with a policy uses index 100, which is distinct from the 0 to 2
                // used by the multi-step form pages.
                add(InsurancePage(InsurancePageType.FORM, 100))
            }

        }
    }
}

/*
 * Shows insurance packages as swipeable cards and lets the user pick a billing period, a price
 * range and a plan, passing each choice to the shared model. bindViews wires the period switch and
 * close button, then observes model LiveData: price-range lists become spinner labels, and each
 * package list builds a new InsurancePackagePagerAdapter for the pager and sets the breadcrumb
 * node count. The adapter inflates one card per PricingForCustomer, filling title, price,
 * description and an equivalent-period price. Choosing a plan logs an event, stores the tariff and
 * advances through the model. bindViews needs the fragment view to exist, since every lookup goes
 * through requireView.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valberex.arch.data.InsuranceInterval
import com.valberex.arch.data.PricingForCustomer
import com.valberex.arch.data.TariffType
import com.valberex.arch.presentation.BreadCrumbProgressView
import com.valberex.architecture.Utils
import com.valberex.matebike.R
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlin.math.roundToLong

/**
 * All binding happens in bindViews; bindObservers is left empty.
 */
class InsuranceOverviewFragment : InsuranceFragment() {

    override fun bindObservers() {

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_insurance_overview, container, false)
    }

    override fun bindViews(pageTypeIndex: Int) {
        // Sets the initial state before the listener is attached, so restoring YEARLY does not
        // trigger onDurationSwitchChanged.
        requireView().findViewById<SwitchMaterial>(com.valberex.architecture.R.id.month_year_switch).isChecked = model.packagePeriod() == InsuranceInterval.YEARLY
        requireView().findViewById<SwitchMaterial>(com.valberex.architecture.R.id.month_year_switch).setOnCheckedChangeListener { _, isChecked ->
            model.onDurationSwitchChanged(isChecked)
        }
        requireView().findViewById<ImageView>(com.valberex.architecture.R.id.close_button).setOnClickListener {
            model.closeClicked()
        }
        // Each entry is "<previous upper bound + 1> - <upper bound>", starting at 500
        val priceStrings = model.availablePriceRanges.map {
            val list = mutableListOf<String>()
            // Example: bounds [1000, 2000] give "500 - 1000" then "1001 - 2000"; an empty list
            // gives an empty spinner.
            var lastPrice = 500.0
            it.forEach { price ->
                list.add("${lastPrice.roundToLong()} - ${price.toDouble().roundToLong()}")
                lastPrice = price.toDouble() + 1
            }
            list
        }
        priceStrings.observe(viewLifecycleOwner, Observer {
            // Runs for each new range list, replacing the spinner adapter and listener together so
            // that positions always index the current list.
            val priceStringAdapter = ArrayAdapter(
                    requireContext(),
                    R.layout.insurance_simple_spinner_dropdown_item,
                    it)
            requireView().findViewById<Spinner>(com.valberex.architecture.R.id.price_seeker).adapter = priceStringAdapter
            requireView().findViewById<Spinner>(com.valberex.architecture.R.id.price_seeker).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                ) {
                    (view as? CheckedTextView)?.setTextColor(Color.WHITE)
                    // Passes the list position, not the label text.
                    model.setPriceRangeSeekerIndexSet(position)
                }
            }
        })

        model.priceRange.observe(viewLifecycleOwner, Observer {
        })

        val crumbProg = requireView().findViewById<BreadCrumbProgressView>(R.id.page_crumb)

        // Each emission rebuilds the pager from scratch, and the breadcrumb gets one node per
        // package.
        model.insurancePackages.observe(viewLifecycleOwner, Observer<ArrayList<PricingForCustomer>> { price ->
            crumbProg.setNodeCount(price.size)
            requireView().findViewById<ViewPager>(com.valberex.architecture.R.id.insurance_plan_pager).adapter = InsurancePackagePagerAdapter(price, model)
            // Hides the loading indicator once packages have arrived.
            requireView().findViewById<ProgressBar>(com.valberex.architecture.R.id.insurance_plan_progress).visibility = View.GONE

            requireView().findViewById<ViewPager>(com.valberex.architecture.R.id.insurance_plan_pager).setPadding(100, 0, 100, 0)

            requireView().findViewById<ViewPager>(com.valberex.architecture.R.id.insurance_plan_pager)
                    .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        // ViewPager reports the leftmost visible page here, so when swiping
                        // forward the breadcrumb advances only once the next page is fully in
                        // place. The node count is reset each time from the captured list.
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            crumbProg.setNodeCount(price.size)
                            crumbProg.setCurrentNode(position)
                        }

                        override fun onPageSelected(position: Int) {
                        }
                    })
        })
    }


    /**
     * Each page is keyed by its own root view, which isViewFromObject and destroyItem rely on.
     */
    class InsurancePackagePagerAdapter(private val price: ArrayList<PricingForCustomer>, val model: InsuranceModel) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.layout_insurance_card_layout, container, false)
            // Fills the card before adding it to the container.
            bind(view, price[position])
            container.addView(view)
            return view
        }

        private fun bind(view: View, pricing: PricingForCustomer) {
            view.findViewById<TextView>(R.id.pack_title).text = model.toLocalisedString(pricing.type)
            view.findViewById<TextView>(R.id.pack_price).text =
                    Utils.toCurrencyString(view.context, pricing.activePrice)
            view.findViewById<TextView>(R.id.pack_desc).text = getPackageDesc(view.context, pricing.type)
            view.findViewById<TextView>(R.id.pack_price_ym).text = getEquivalentToPriceString(view.context, pricing)
            view.findViewById<Button>(R.id.choose_plan).setOnClickListener {

                // Logs one analytics event per tariff. UNKNOWN logs nothing but is still stored
                // and advanced below.
                when (pricing.type) {
                    TariffType.UNKNOWN -> {}
                    TariffType.kasko -> Utils.logEvent("kasko_plan_chosen", null)
                    TariffType.theft -> Utils.logEvent("theft_plan_chosen", null)
                    TariffType.theft_kasko -> Utils.logEvent("full_kasko_plan_chosen", null)
                }

                // The tariff is stored before nextClicked so the model already holds the choice
                // when it moves on.
                model.setTariff(pricing)
                model.nextClicked()
            }
            val termsLink = view.findViewById<TextView>(R.id.pack_terms)
            val content = SpannableString(view.context.getString(R.string.check_for_conditions))
            // Underlines the whole string with no span flags, so the terms text reads like a link.
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            termsLink.text = content
            view.findViewById<TextView>(R.id.pack_terms).setOnClickListener {
                model.packageTermsClicked(pricing.type)
            }
        }

        /**
         * Converts the card's billing interval to the other period. Interval 1 with monthPrice 10
         * shows 120 per year, and interval 12 with yearPrice 120 shows 10 per month. Any other
         * interval is logged and shown as an empty string.
         */
        private fun getEquivalentToPriceString(context: Context, pricing: PricingForCustomer): String {
            return when (pricing.interval) {
                1 -> Utils.toCurrencyString(context, pricing.monthPrice * 12) + " " + context.getString(R.string.insurance_per_year)
                12 -> Utils.toCurrencyString(context, pricing.yearPrice / 12) + " " + context.getString(R.string.insurance_per_month)
                else -> {
                    Utils.loge("getEquivalentToPriceString can not convert interval : ${pricing.interval}")
                    ""
                }
            }
        }

        private fun getYearly(context: Context, type: TariffType) =
                price.firstOrNull { it.type == type }?.run {
                    Utils.toCurrencyString(context, this.yearPrice)!!
                }.orEmpty()

        /**
         * UNKNOWN gets an empty description, and each other tariff maps to its own string
         * resource.
         */
        private fun getPackageDesc(context: Context, type: TariffType): String {
            return when (type) {
                TariffType.UNKNOWN -> ""
                TariffType.kasko -> {
                    context.getString(R.string.insurance_desc_kasko)
                }
                TariffType.theft -> {
                    context.getString(R.string.insurance_desc_theft)
                }
                TariffType.theft_kasko -> {
                    context.getString(R.string.insurance_desc_full_kasko)
                }
            }
        }


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The identity match works because instantiateItem returns the inflated view as the
            // key.
            return view == `object`
        }

        /**
         * The page count follows the list given at construction, so a new list needs a new
         * adapter.
         */
        override fun getCount() = price.size

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}

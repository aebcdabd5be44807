/*
 * Hosts one insurance page in a RecyclerView, chosen by pageTypeIndex: 0 to 2 are the pages built
 * by createScreen0 to createScreen2, and 100 is the policy details. Pages 0 and 1 get their
 * adapter once in bindViews. Page 2 rebuilds its adapter from model.signupInfo and page 100 from
 * model.existingPolicies, each time replacing the whole adapter. The progress bar follows
 * model.creatingPolicyInProgress on every page.
 */
package com.valberex.arch.presentation.insurance.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.data.InfoValue
import com.valberex.arch.getNewestPolicy
import com.valberex.arch.presentation.insurance.InsuranceFragment
import com.valberex.matebike.R

class InsuranceFormFragment : InsuranceFragment() {

    private var lastPaymentType: String? = null


    private var justAfterSignup: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = arguments!!
        val pageTypeIndex = arguments.getInt("InsuranceFragment.pageTypeIndex")

        // arguments!! above throws if no bundle was set. getBoolean gives false for an absent key,
        // so page 100 then shows the regular policy header instead of the after-signup one.
        val hasAlreadyShowSignupAlready = arguments.getBoolean("InsuranceFragment.hasAlreadyShowSignupAlready")
        justAfterSignup = hasAlreadyShowSignupAlready

        return inflater.inflate(R.layout.fragment_insurance_form, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model.creatingPolicyInProgress.observe(
            viewLifecycleOwner,
            Observer { isInProgress ->
                requireView().findViewById<ProgressBar>(com.valberex.architecture.R.id.insurance_signup_progress)
                    .visibility = if (isInProgress) {
                    View.VISIBLE
                } else {
                    View.GONE
                }


            })

    }

    override fun bindViews(pageTypeIndex: Int) {

        requireView().findViewById<ImageView>(com.valberex.architecture.R.id.close_button).setOnClickListener {
            model.closeClicked()
        }

        requireView().findViewById<Button>(com.valberex.architecture.R.id.floating_create_button).setOnClickListener {
            model.createNewPolicyClicked()
        }



        when (pageTypeIndex) {
            0 -> requireView().findViewById<RecyclerView>(com.valberex.architecture.R.id.form_list_view).apply {
                adapter = InsuranceFormAdapter(createScreen0(model), this@InsuranceFormFragment)
            }
            1 -> {
                requireView().findViewById<RecyclerView>(com.valberex.architecture.R.id.form_list_view).apply {
                    adapter = InsuranceFormAdapter(createScreen1(model), this@InsuranceFormFragment)
                }
            }
            2 -> {
                // createScreen2 adds card or bank rows only for a matching payment type. It also
                // re-runs setUpShouldShowValidationProblems(2, …), which resets page 2's error
                // flags to false. Keeping the old adapter when the type is unchanged therefore
                // keeps errors that are already shown.
                model.signupInfo.observe(viewLifecycleOwner, Observer { signupInfo ->

                    // Rebuild the list only when the payment type changed or no adapter is set yet
                    val newPaymentType = signupInfo.getValue(InfoValue.PAYMENT_TYPE)
                    if (newPaymentType != lastPaymentType ||
                        requireView().findViewById<RecyclerView>(com.valberex.architecture.R.id.form_list_view).adapter == null) {
                        requireView().findViewById<RecyclerView>(com.valberex.architecture.R.id.form_list_view).apply {
                            adapter = InsuranceFormAdapter(createScreen2(model), this@InsuranceFormFragment)
                        }
                        // Both branches record the latest type, so the next emission compares
                        // against it. A null value followed by a card value rebuilds once; a
                        // second card value does not rebuild.
                        lastPaymentType = signupInfo.getValue(InfoValue.PAYMENT_TYPE)

                    } else {
                        lastPaymentType = signupInfo.getValue(InfoValue.PAYMENT_TYPE)
                    }

                })
            }
            100 -> {

                // Each non-empty emission replaces the adapter with details of the policy picked
                // by getNewestPolicy. An empty list keeps whatever adapter was there.
                model.existingPolicies.observe(viewLifecycleOwner, Observer {

                    if (it.isNotEmpty()) {

                        val newestPolicy = getNewestPolicy(it)

                        requireView().findViewById<RecyclerView>(com.valberex.architecture.R.id.form_list_view).apply {
                            adapter = InsuranceFormAdapter(createScreenPolicyDetails(model, newestPolicy, justAfterSignup), this@InsuranceFormFragment)
                        }
                    }


                    // The create-policy frame is shown only when the newest policy's active is
                    // exactly false. An empty list or any other active value hides it.
                    if(it.isNotEmpty() && getNewestPolicy(it).active == false){
                        requireView().findViewById<FrameLayout>(com.valberex.architecture.R.id.floating_create_button_frame).apply {
                            visibility = View.VISIBLE
                        }
                    }else{
                        requireView().findViewById<FrameLayout>(com.valberex.architecture.R.id.floating_create_button_frame).apply {
                            visibility = View.GONE
                        }
                    }

                })
            }
        }

    }

    override fun bindObservers() {


    }


}

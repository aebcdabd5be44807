/*
 * Shows one of two tutorial pages, chosen by the base class's pageTypeIndex. Page 0 shows a logo
 * and an underlined FAQ link that calls the model, and page 1 hides both. On either page the
 * forward button logs an analytics event for the current page and then calls next(). The close
 * button hands off to model.closeClicked().
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.valberex.architecture.Utils
import com.valberex.matebike.R

class InsuranceTutorialFragment : InsuranceFragment() {
    /**
     * The page only reacts to clicks, so it observes nothing.
     */
    override fun bindObservers() {}
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_insurance_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The views are bound before the base class's onViewCreated runs; requireView() already
        // returns the inflated layout at this point.
        bindViews(pageTypeIndex)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun bindViews(pageTypeIndex: Int) {
        // An index other than 0 or 1 sets no image or text, but the buttons below are still wired.
        when(pageTypeIndex){
            0 ->{
                requireView().findViewById<ImageView>(R.id.tutorial_image).setBackgroundResource(R.drawable.tutorial_page1_image)
                requireView().findViewById<TextView>(R.id.tutorial_title).setText(R.string.tutorial_title_0)
                requireView().findViewById<TextView>(R.id.tutorial_body_text).setText(R.string.tutorial_body_0)
                requireView().findViewById<ImageView>(R.id.insurance_tutorial_co_logo).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.insurance_tutorial_faq).visibility = View.VISIBLE
                val spannable = SpannableString(getString(R.string.insurance_tutorial_faq_link))
                // Only the last four characters are underlined, so the string must be at least
                // four characters long or setSpan throws.
                spannable.setSpan(UnderlineSpan(), spannable.length -4, spannable.length, 0)
                requireView().findViewById<TextView>(R.id.insurance_tutorial_faq).text = spannable
                requireView().findViewById<TextView>(R.id.insurance_tutorial_faq).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        model.showInsuranceTutorialFaq()
                    }
                })
                requireView().findViewById<Button>(R.id.fwd_btn).setText(R.string.insurance_tutorial_fwd_1)
            }
            1 ->{
                requireView().findViewById<ImageView>(R.id.tutorial_image).setBackgroundResource(R.drawable.tutorial_page2_image)
                requireView().findViewById<TextView>(R.id.tutorial_title).setText(R.string.tutorial_title_1)
                requireView().findViewById<TextView>(R.id.tutorial_body_text).setText(R.string.tutorial_body_1)
                requireView().findViewById<Button>(R.id.fwd_btn).setText(R.string.insurance_tutorial_fwd_2)
                // Page 1 explicitly hides the logo and FAQ link that page 0 makes visible.
                requireView().findViewById<ImageView>(R.id.insurance_tutorial_co_logo).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.insurance_tutorial_faq).visibility = View.GONE
            }
        }
        // The listener captures the pageTypeIndex passed to bindViews, so the logged event matches
        // the page that was bound.
        requireView().findViewById<Button>(R.id.fwd_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Any other index logs nothing but still moves forward.
                when(pageTypeIndex){
                    0 ->Utils.logEvent("see_the_plans", null)
                    1 ->Utils.logEvent("proceed_with_insurance_form", null)
                }

                next()
            }
        })

        requireView().findViewById<ImageView>(R.id.close_button).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                model.closeClicked()
            }
        })
    }


}

/*
 * Hosts the insurance flow and drives its single ViewPager2 and dialogs from the LiveData of an
 * InsuranceModel. setupContent applies the user's stored language before inflating the layout, so
 * views read strings in that locale. setUpSubscriptions connects the model to the screen. Whether
 * a policy exists chooses the pager adapter, page changes move the pager, and signup completion,
 * close requests and errors open dialogs or finish the activity. Back presses go to the model
 * first, which either steps back one page or lets the activity close.
 */
package com.valberex.arch.presentation.insurance

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.viewpager2.widget.ViewPager2
import com.valberex.arch.presentation.BaseActivity
import com.valberex.arch.showCMDialog
import com.valberex.architecture.Utils
import com.valberex.architecture.component.user.repository.model.UserLanguageModel
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_
import com.valberex.matebike.R
import java.util.Locale

class InsuranceActivity : BaseActivity<InsuranceModel>() {

    private var userLanguageModel: UserLanguageModel = UserLanguageModel_.getInstance_(this)
    /**
     * Stays false until the signup adapter has been installed once. The value is passed into every
     * InsurancePagerAdapter created afterwards.
     */
    var hasShownSignup = false

    override fun createModel(): InsuranceModel {
        return ViewModelProvider(this, InsuranceModelFactory(this)).get(InsuranceModel::class.java)
    }

    override fun setupContent() {
        // Must run before setContentView, because the inflated layout resolves its strings with
        // the configuration set here.
        setLocaleFromUserLanguageModel()
        setContentView(R.layout.activity_insurance)
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    override fun setUpSubscriptions(model: InsuranceModel) {
        // Show the signup pages when there is no policy, the existing policies otherwise
        model.hasPolicy.distinctUntilChanged().observe(this) {
            // No policy: hide the loading indicator and install the signup pages with swiping
            // turned off. Pages then change only through model.currentPage.
            if (!it) {
                val progressBar = findViewById<ProgressBar>(com.valberex.architecture.R.id.insurance_progress)
                progressBar.visibility = View.GONE

                val viewPager = findViewById<ViewPager2>(com.valberex.architecture.R.id.view_pager)
                viewPager.adapter = InsurancePagerAdapter(this, false, hasShownSignup)
                viewPager.isUserInputEnabled = false
                hasShownSignup = true
            } else {
                // A policy exists: the pager is given a fresh policies adapter each time
                // existingPolicies emits.
                model.existingPolicies.observe(this) {
                    val viewPager = findViewById<ViewPager2>(com.valberex.architecture.R.id.view_pager)
                    viewPager.adapter = InsurancePagerAdapter(this, true, hasShownSignup)
                }
            }
        }

        model.signupComplete.observe(this) {
            if (it) {
                Utils.logEvent("insurance_policy_created", null)

                showSignupCompleteDialog()
            }
        }

        model.currentPage.observe(this) {
            // Page 3 is the first form page (see formPage in the model). The notice appears every
            // time the page becomes 3, including when stepping back to it.
            if (it != null && it == 3) {
                showGermanyOnlyDialog()
            }

            val viewPager: ViewPager2 = findViewById(com.valberex.architecture.R.id.view_pager)
            viewPager.currentItem = it
        }

        model.closeActivity.observe(this, {
            if (it) {
                finish()
            }
        })

        model.hasError.observe(this, {
            showCMDialog(this, R.string.insurance_error_alert_button, null, formatMessage(it.localisedError, it.passedError), null)
        })
    }

    /**
     * Builds the error text as the localised message plus a newline, followed by the server prefix
     * and the server text when one was passed. With no passed text the result is just the message
     * and the trailing newline.
     */
    private fun formatMessage(localisedMessage: Int, passedMessage: String?): String {
        var message = getString(localisedMessage) + "\n"
        if (passedMessage != null) {
            message += getString(R.string.insurance_error_server_prefix) + " " + passedMessage
        }
        return message
    }

    private fun setLocaleFromUserLanguageModel() {
        // With no stored language, the device configuration stays as it is.
        if (!userLanguageModel.isDataAvailable) {
            return
        }

        // The stored language string is used directly as the Locale language. Updating the shared
        // Resources configuration affects strings loaded after this point.
        val locale = Locale(userLanguageModel.data)
        val res: Resources = resources
        val dm: DisplayMetrics = res.displayMetrics
        val conf: Configuration = res.configuration
        conf.locale = locale
        res.updateConfiguration(conf, dm)
    }

    private fun showGermanyOnlyDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.insurance_de_dia_title)
        builder.setMessage(R.string.insurance_de_dia_message)
        builder.setPositiveButton(R.string.insurance_de_dia_next, null)
        val dialog: AlertDialog = builder.create()
        // Button views only exist once the dialog is shown, so recolouring them has to wait for
        // the show callback.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(arg0: DialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
            }
        })
        dialog.show()
    }

    private fun showSignupCompleteDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.insurance_complete_dia_title)
        builder.setMessage(R.string.insurance_complete_dia_message)
        builder.setPositiveButton(R.string.insurance_complete_dia_next, null)
        val dialog: AlertDialog = builder.create()
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(arg0: DialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
            }
        })
        dialog.show()
    }

    override fun onBackPressed() {
        // backClicked returns true when the model consumed the press by moving to the previous
        // page. Only otherwise does the default back behaviour run.
        if (!model.backClicked()) {
            super.onBackPressed()
        }
    }
}

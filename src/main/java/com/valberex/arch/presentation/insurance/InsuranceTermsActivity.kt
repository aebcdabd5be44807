/*
 * Shows the insurance terms for one tariff. onCreate first fills a per-tariff table with a heading
 * and a bundled HTML page. It then reads the tariff from the intent, sets the heading and loads
 * that page into a WebView. Link taps inside the page are caught and sent, by the last URL path
 * segment, to a PDF helper; the ipid and avb links also pass the chosen tariff. setupDetails must
 * run before the lookup, or the table is empty and the lookup throws.
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valberex.arch.data.TariffType
import com.valberex.architecture.Utils
import com.valberex.matebike.R
import java.util.EnumMap

class InsuranceTermsActivity : AppCompatActivity() {
    /**
     * Only kasko, theft and theft_kasko get an entry, so every other tariff has no page.
     */
    private val details = EnumMap<TariffType, InsuranceDetailParams>(TariffType::class.java)
    lateinit var type: TariffType
    private val showInsurancePdfHelper = InsuranceShowPdfHelper()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupDetails()

        setContentView(R.layout.insurance_terms_activity)

        // The default is -2 when the extra is missing; if fromInt returns null for the value, the
        // !! on the next line throws.
        val type = intent.getIntExtra("insuranceTermsActivityParams", -2)


        this.type = TariffType.fromInt(type)!!
        // A tariff without an entry in details makes this !! throw, so the activity cannot open
        // for it.
        val params = details[this.type]!!
        findViewById<TextView>(R.id.details_heading).setText(params.header)
        val webViewClient: WebViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val split = url.split('/')
                // Matching ignores case, so a link ending in "/AVB" and one ending in "/avb" both
                // open the AVB document.
                val lastPartLowercase = split[split.size - 1].lowercase()
                when (lastPartLowercase) {
                    "avb" -> avbClicked()
                    "ipid" -> ipidClicked()
                    "data" -> dataClicked()
                    "info" -> infoClicked()
                }
                // Returning true keeps the WebView from navigating for any link; a link with an
                // unknown last segment does nothing.
                return true
            }
        }
        findViewById<WebView>(R.id.webview).setWebViewClient(webViewClient)
        findViewById<WebView>(R.id.webview).loadUrl(params.url)
    }

    private fun dataClicked() {
        showInsurancePdfHelper.showDataProtectionInfo(this)
    }

    private fun infoClicked() {
        showInsurancePdfHelper.showConsumerInfo(this)
    }

    /**
     * type is set in onCreate before the page can raise a click, so it is initialized here.
     */
    private fun ipidClicked() {
        showInsurancePdfHelper.showIpidInfo(this, type)
    }

    private fun avbClicked() {
        showInsurancePdfHelper.consumerAvbLinkClicked(this, type)
    }


    /**
     * Tariffs not handled here are only logged, and they get no entry in details.
     */
    private fun setupDetails() {
        for (t in TariffType.values()) {
            when (t) {
                TariffType.kasko -> details[t] = InsuranceDetailParams(
                    R.string.insurance_kasko_heading,
                    "file:///android_asset/web/kasko_details.html"
                )
                TariffType.theft -> details[t] = InsuranceDetailParams(
                    R.string.insurance_theft_heading,
                    "file:///android_asset/web/theft_details.html"
                )
                TariffType.theft_kasko -> details[t] = InsuranceDetailParams(
                    R.string.insurance_full_kasko_heading,
                    "file:///android_asset/web/full_kasko_details.html"
                )
                else -> Utils.loge("InsuranceTermsActivity. Not implemented : $t")
            }
        }
    }


}

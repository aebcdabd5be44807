/*
 * Opens the terms screen for the theft tariff and checks its heading and the local HTML page
 * loaded into the WebView. It then hands the WebView client an AVB link and expects the app to
 * handle it by starting DisplayPdfActivity with the asset AvbD.pdf. That asset must begin with the
 * PDF signature.
 */
package com.valberex.arch.presentation.insurance

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.valberex.arch.data.TariffType
import com.valberex.matebike.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsuranceTermsActivityTest {

    @Test
    fun theftTermsShowTheirPageAndItsConditionsLinkOpensTheTheftConditionsPdf() {
        val app = RuntimeEnvironment.getApplication()
        // The tariff is passed as its string value under the extra key the activity reads.
        val intent = Intent(app, InsuranceTermsActivity::class.java).putExtra("insuranceTermsActivityParams", TariffType.theft.value)
        val terms = Robolectric.buildActivity(InsuranceTermsActivity::class.java, intent).setup().get()
        assertEquals(terms.getString(R.string.insurance_theft_heading), terms.findViewById<TextView>(R.id.details_heading).text.toString())
        val web = terms.findViewById<WebView>(R.id.webview)
        assertEquals("file:///android_asset/web/theft_details.html", shadowOf(web).lastLoadedUrl)
        // Checks that the bundled page really contains an /avb link.
        assertTrue(app.assets.open("web/theft_details.html").bufferedReader().readText().contains("/avb\""))

        // A true result means the client took the URL over instead of letting the WebView load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://insurance.example/doc/AVB"))
        val pdf = shadowOf(terms).nextStartedActivity
        assertEquals(DisplayPdfActivity::class.java.name, pdf.component!!.className)
        assertEquals("AvbD.pdf", pdf.getStringExtra(EXTRA_PDF_PATH))
        // Building the PDF activity from the recorded intent checks that it starts with this path.
        Robolectric.buildActivity(DisplayPdfActivity::class.java, pdf).setup()
        // ISO-8859-1 maps each byte to one char, so the file's first bytes can be compared with
        // the %PDF text.
        assertTrue(String(app.assets.open("AvbD.pdf").readBytes(), Charsets.ISO_8859_1).startsWith("%PDF"))
    }
}

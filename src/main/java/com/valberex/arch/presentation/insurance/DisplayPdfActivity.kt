/*
 * Shows a PDF bundled in the app's assets: onCreate reads the asset name from the EXTRA_PDF_PATH
 * intent extra and hands it to a PDFView that opens on the first page and logs any page that fails
 * to render.
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valberex.architecture.Utils
import com.valberex.matebike.R
import com.github.barteksc.pdfviewer.PDFView

class DisplayPdfActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_pdf)

        // The extra is required, so starting this screen without EXTRA_PDF_PATH throws here.
        val pdfName = intent.getStringExtra(EXTRA_PDF_PATH)!!
        showPdfFromAssets(pdfName)
    }

    private fun showPdfFromAssets(pdfName: String) {
        val pdfView = findViewById<PDFView>(com.valberex.architecture.R.id.pdfView)
        pdfView.fromAsset(pdfName)
            .password(null)
            .defaultPage(0)
            .onPageError { page, _ -> Utils.loge("DisplayPdfActivity $page") }
            .load()
    }
}

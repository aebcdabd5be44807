/*
 * Opens bundled PDF documents by starting DisplayPdfActivity with a file name in the
 * "EXTRA_PDF_PATH" extra. The fixed documents each have their own method. The IPID and AVB
 * documents are chosen by tariff type, with one file each for kasko, theft and theft_kasko, while
 * UNKNOWN throws a RuntimeException.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import android.content.Intent
import com.valberex.arch.data.TariffType

class InsuranceShowPdfHelper {
    fun showConsumerInfo(context: Context) {
        openPdfFromAssets(context, "consumer_info.pdf")
    }

    fun showDataProtectionInfo(context: Context) {
        openPdfFromAssets(context, "data_protection.pdf")
    }

    fun showInsuranceTutorialFaq(context: Context) {
        openPdfFromAssets(context, "insurance_tutorial_faq.pdf")
    }

    /**
     * For example, theft_kasko opens IpidKD.pdf, and a call with UNKNOWN throws instead of opening
     * anything.
     */
    fun showIpidInfo(context: Context, tariffType: TariffType) {
        when (tariffType) {
            TariffType.UNKNOWN -> throw RuntimeException("consumerIpidLinkClicked can not show : $tariffType")
            TariffType.kasko -> openPdfFromAssets(context, "IpidK.pdf")
            TariffType.theft -> openPdfFromAssets(context, "IpidD.pdf")
            TariffType.theft_kasko -> openPdfFromAssets(context, "IpidKD.pdf")
        }
    }

    /**
     * The choice of file follows the same tariff mapping as showIpidInfo, so theft opens AvbD.pdf.
     */
    fun consumerAvbLinkClicked(context: Context, tariffType: TariffType) {
        when (tariffType) {
            TariffType.UNKNOWN -> throw RuntimeException("consumerIpidLinkClicked can not show : $tariffType")
            TariffType.kasko -> openPdfFromAssets(context, "AvbK.pdf")
            TariffType.theft -> openPdfFromAssets(context, "AvbD.pdf")
            TariffType.theft_kasko -> openPdfFromAssets(context, "AvbKD.pdf")
        }
    }

    /**
     * The extra key is a plain string and must match the one DisplayPdfActivity reads.
     */
    private fun openPdfFromAssets(context: Context, path: String) {
        val intent = Intent(context, DisplayPdfActivity::class.java)
        intent.putExtra("EXTRA_PDF_PATH", path)
        context.startActivity(intent)
    }
}

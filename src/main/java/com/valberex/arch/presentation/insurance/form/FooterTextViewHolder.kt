/*
 * Shows the item's footer text in the footer_body view.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.TextView
import com.valberex.architecture.R

class FooterTextViewHolder(view: View): InsuranceFormViewHolder<InsuranceItemFooterText>(view) {
    override fun bind(field: InsuranceItemFooterText) {
        itemView.findViewById<TextView>(R.id.footer_body).setText(field.body)
    }

}

/*
 * Binds a divider row. The text is cleared first, so a recycled holder shows no leftover label
 * when groupFullName is null; it is then set from groupFullName if present.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.TextView
import com.valberex.architecture.R

class InsuranceFormDivider(view: View) : InsuranceFormViewHolder<InsuranceGroupDivider>(view) {

    override fun bind(field: InsuranceGroupDivider) {
        itemView.findViewById<TextView>(R.id.text).apply {
            setText("")
        }

        field.groupFullName?.let {
            itemView.findViewById<TextView>(R.id.text).apply {
                setText(it)
            }
        }
    }


}

/*
 * Shows a link row: bind sets the link text from the item, and a tap anywhere on the row runs the
 * item's function.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.TextView
import com.valberex.architecture.R

class BodyLinkViewHolder(view: View): InsuranceFormViewHolder<InsuranceItemBodyLink>(view) {
    override fun bind(field: InsuranceItemBodyLink) {
        itemView.findViewById<TextView>(R.id.link_text).setText(field.linkText)
        itemView.setOnClickListener{ field.function() }
    }
}

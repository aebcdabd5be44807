/*
 * Binds a page header. The title is always set, while the body text and end icon are shown only
 * when the item supplies them and are otherwise removed from layout with GONE.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valberex.architecture.R

class HeaderViewHolder(view: View) : InsuranceFormViewHolder<InsuranceItemHeader>(view) {
    override fun bind(field: InsuranceItemHeader) {
        itemView.findViewById<TextView>(R.id.heading).setText(field.titleId)
        // Every branch sets visibility explicitly, so a recycled holder never shows the prior
        // item's body or icon.
        if (field.description.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.body).apply {
                visibility = View.VISIBLE
                text = field.description
            }
        } else {
            itemView.findViewById<TextView>(R.id.body).visibility = View.GONE
        }
        if (field.iconId != null) {
            itemView.findViewById<ImageView>(R.id.icon_image_end).apply {
                setImageResource(field.iconId)
                visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<ImageView>(R.id.icon_image_end).visibility = View.GONE
        }
    }
}

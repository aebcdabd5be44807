/*
 * Binds an action row in the insurance form. A field with a function gets an enabled row in black
 * text whose click calls that function. A field without one gets a disabled row in the disabled
 * text colour.
 */
package com.valberex.arch.presentation.insurance.form

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.valberex.architecture.R

class BodyActionViewHolder(view: View) :
    InsuranceFormViewHolder<InsuranceItemBodyAction>(view) {

    override fun bind(field: InsuranceItemBodyAction) {
        itemView.findViewById<TextView>(R.id.action_text).setText(field.text)

        if (field.function != null) {
            itemView.isEnabled = true
            itemView.setOnClickListener { field.function!!.invoke() }
            itemView.findViewById<TextView>(R.id.action_text).setTextColor(Color.BLACK)
        } else {
            // A click listener from an earlier bind stays attached, but the disabled view does not
            // deliver clicks.
            itemView.isEnabled = false
            itemView.findViewById<TextView>(R.id.action_text)
                .setTextColor(itemView.resources.getColor(com.valberex.matebike.R.color.insurance_field_disabled_text))
        }
    }
}

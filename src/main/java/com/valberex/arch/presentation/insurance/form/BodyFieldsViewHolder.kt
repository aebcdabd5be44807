/*
 * Builds a row of sub-field views inside the item's field_holder layout and rebuilds it on each
 * bind. The public bind finds that container and passes it, with the constructor's lifecycle
 * owner, to the private bind. The private bind clears the container and adds one view per
 * sub-field, with a divider between neighbours, and createField picks the builder by the
 * sub-field's runtime type.
 */
package com.valberex.arch.presentation.insurance.form

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.valberex.architecture.R
import com.valberex.architecture.Utils
import kotlin.math.roundToInt

class BodyFieldsViewHolder(view: View, private
val lifecycleOwner: LifecycleOwner) :
        InsuranceFormViewHolder<InsuranceItemBodyFields>(view) {
    override fun bind(field: InsuranceItemBodyFields) {
        val fields = itemView.findViewById<LinearLayout>(R.id.field_holder)
        bind(fields, lifecycleOwner, field)
    }

    private fun bind(view: ViewGroup, lifecycleOwner: LifecycleOwner, insuranceItemBodyFields: InsuranceItemBodyFields) {
        // Clearing first stops a recycled holder from keeping the previous item's views next to
        // the new ones.
        view.removeAllViews()
        // Dividers go only between fields, so three sub-fields give field, divider, field,
        // divider, field, and an empty list leaves the container empty.
        var first = true
        for (field in insuranceItemBodyFields.insuranceSubField) {
            if (!first) {
                view.addView(createHorizontalDivider(view.context))
            } else {
                first = false
            }
            view.addView(createField(field, view, lifecycleOwner))
        }

    }

    private fun createHorizontalDivider(context: Context): View {
        val divider = View(context)
        divider.setBackgroundColor(Color.GRAY)
        // The divider is one pixel wide and 30 dp tall, with the height converted and rounded to
        // whole pixels.
        divider.layoutParams = ViewGroup.LayoutParams(1,Utils.dpToPx(context, 30f).roundToInt() )
        return divider
    }

    private fun createField(field: InsuranceSubField, parent: ViewGroup, lifecycleOwner: LifecycleOwner): View  {
       // Any other sub-field type throws, so each new subclass needs its own branch here.
       return when (field) {
            is InsuranceCCNumberSubField -> createCCNumberSubField(field, parent, lifecycleOwner)
            is InsuranceTextSubField -> createTextSubField(field, parent, lifecycleOwner)
            is InsuranceDropDownSubField -> createDropDownSubfield(field, parent, lifecycleOwner)
            else -> throw RuntimeException("Subfield not implemented : $field")
        }
    }
}

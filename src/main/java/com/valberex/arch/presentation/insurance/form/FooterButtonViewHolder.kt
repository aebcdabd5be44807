/*
 * Binds a footer button by casting the item to InsuranceItemFooterButton, so any other item type
 * makes bind throw. It sets the label and click action and follows the enabled LiveData when one
 * is present.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.valberex.architecture.R

class FooterButtonViewHolder(view: View, private val lifecycleOwner: LifecycleOwner): InsuranceFormViewHolder<InsuranceFormItem>(view) {
    override fun bind(field: InsuranceFormItem) {
        val itemField = field as InsuranceItemFooterButton
        itemView.findViewById<Button>(R.id.button).setText(itemField.buttonText)
        itemField.enabled?.observe(lifecycleOwner, Observer {
            // A false value hides the button but keeps its space, because INVISIBLE views still
            // take part in layout.
            itemView.findViewById<Button>(R.id.button).visibility = if (it) View.VISIBLE else View.INVISIBLE
        })
        itemView.findViewById<Button>(R.id.button).setOnClickListener {
            itemField.function()
        }
    }
}

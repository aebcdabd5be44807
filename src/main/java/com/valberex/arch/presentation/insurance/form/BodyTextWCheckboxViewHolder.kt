/*
 * Shows a checkbox with text, an optional list of links and an error line driven by the item's
 * validation LiveData. Each bind rebuilds the links and forwards check changes to the item. It
 * also moves the holder's single observer from the previously bound LiveData to the new one. The
 * two fields remember that pair so a recycled holder stops reacting to an older item.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.valberex.architecture.R

class BodyTextWCheckboxViewHolder(val view: View, private val lifecycleOwner: LifecycleOwner):
        InsuranceFormViewHolder<InsuranceItemBodyTextWCheck>(view) {
    private var observedProblem: LiveData<Boolean>? = null
    private var problemObserver: Observer<Boolean>? = null

    override fun bind(field: InsuranceItemBodyTextWCheck) {
        itemView.findViewById<LinearLayout>(R.id.link_layout).removeAllViews()
        field.linkText?.forEach {
            itemView.findViewById<LinearLayout>(R.id.link_layout).addView(createLinkView(it.first, it.second, view.context))
        }
        itemView.findViewById<TextView>(R.id.text).setText(field.text)
        itemView.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChacked -> field.checked(isChacked) }
        itemView.invalidate()
        val checkError = field.validationErrorText
        // Detach from the old item's LiveData before attaching to the new one, or the old item's
        // errors would keep changing this row.
        problemObserver?.let { observedProblem?.removeObserver(it) }
        val observer = Observer<Boolean>{ error ->
            if (error) {
                itemView.findViewById<TextView>(R.id.check_error_text).text = itemView.context.getString(checkError!!)
                itemView.findViewById<TextView>(R.id.check_error_text).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.check_error_text).visibility = View.GONE
            }
        }
        observedProblem = field.validationProblem
        problemObserver = observer
        field.validationProblem?.observe(lifecycleOwner, observer)
    }
}

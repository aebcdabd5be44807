/*
 * Binds a drop-down row of the insurance form to its field. It observes the field's validation
 * flag to show or hide the error text, and the field's data to build the spinner. A selection is
 * mapped back to an item key, stored in field.value and passed to field.onItemSelected. The
 * observers of the previously bound field are removed on each bind, so only the current field
 * drives the reused views.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.valberex.architecture.R

class BodyDropDownViewHolder(
    view: View,
    private val lifecycleOwner: LifecycleOwner
) : InsuranceFormViewHolder<InsuranceItemBodyDropDown>(view) {
    /**
     * Reset on each bind; the first selection callback after a bind receives false, and every
     * later one receives true.
     */
    var initialSelectionCalled:Boolean = false
    private var boundField: InsuranceItemBodyDropDown? = null
    private var problemObserver: Observer<Boolean>? = null
    /**
     * Both observers are kept only so the next bind can detach them from the old field.
     */
    private var dataObserver: Observer<Array<Pair<String, Int?>>>? = null
    override fun bind(field: InsuranceItemBodyDropDown) {
        initialSelectionCalled = false
        // Holders are reused, so the item bound before stops updating this one.
        boundField?.let { old ->
            problemObserver?.let { old.validationProblems.removeObserver(it) }
            dataObserver?.let { old.data.removeObserver(it) }
        }
        boundField = field
        field.validationProblems.observe(lifecycleOwner, Observer<Boolean> {
            if (it) {
                itemView.findViewById<TextView>(R.id.error_text).setText(field.validationErrorId)
                itemView.findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.error_text).visibility = View.GONE
            }
        }.also { problemObserver = it })

        field.data.observe(lifecycleOwner, Observer<Array<Pair<String, Int?>>> { itemLis ->
            // The listener of an earlier bind must not hear the selections made while binding.
            itemView.findViewById<Spinner>(R.id.spinner).onItemSelectedListener = null
            // langLis holds the shown labels; the selection code below treats a title as spinner
            // position 0 and the items as starting at 1.
            var langLis = toJustText(itemLis)
            field.title?.let { dropDownText ->
                val titleText = itemView.context.getString(dropDownText)
                langLis = appendTitleTo(langLis, titleText)
            }
            val spinnerArrayAdapter = ArrayAdapter<String>(
                itemView.context,
                com.valberex.matebike.R.layout.insurance_spinner_dropdown_item,
                langLis
            )

            itemView.findViewById<Spinner>(R.id.spinner).adapter = spinnerArrayAdapter

            // A stored value wins over preselectedPosition, because its setSelection runs second.
            field.preselectedPosition?.let { initialIndex ->
                itemView.findViewById<Spinner>(R.id.spinner).setSelection(initialIndex)
            }

            field.value?.let { initialValue ->
                itemView.findViewById<Spinner>(R.id.spinner)
                    .setSelection(getIndexForString(initialValue, langLis))
            }


            // The spinner replaces the progress bar only once data has arrived.
            itemView.findViewById<Spinner>(R.id.spinner).visibility = View.VISIBLE
            itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            itemView.findViewById<Spinner>(R.id.spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Example with a title: picking position 3 gives position 2 and key
                    // itemLis[2].first; picking the title gives position -1 and a null key.
                    var position = position
                    // With a title row the spinner positions are shifted by one
                    val key: String? =
                        if (field.title != null) {
                            position -= 1
                            if (position < 0) null
                            else itemLis[position].first
                        } else {
                            itemLis[position].first
                        }

                    // Kept as the row's value, so a rebound row shows the pick and not the first value.
                    field.value = key
                    // The position passed here is already shifted, so it indexes itemLis, not the
                    // spinner.
                    field.onItemSelected.invoke(
                        key,
                        position,
                        initialSelectionCalled
                    )
                    initialSelectionCalled = true
                }

                // Clearing the selection changes neither the value nor the callback.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        }.also { dataObserver = it })
    }


}

/*
 * Builds the views for insurance form rows: drop-down, plain text and card-number subfields, plus
 * an underlined link view. Each builder inflates a layout, then wires the field model's LiveData
 * to the view using the given lifecycle owner. User input goes back through the field's callbacks:
 * onItemSelected for drop-downs, valueSetter for text. createCCNumberSubField builds on
 * createTextSubField, adding a second watcher that regroups the text with ccFormat and moves the
 * cursor by spaceOffset. InsuranceFormViewHolder is the base for RecyclerView holders that bind
 * one form item.
 */
package com.valberex.arch.presentation.insurance.form

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_DONE
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.valberex.matebike.R
import com.valberex.architecture.R as ArchR
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Inflates a drop-down row. The spinner's adapter and listener are rebuilt on every items
 * emission, and each emission also makes the spinner visible and hides the progress bar.
 */
internal fun createDropDownSubfield(
    field: InsuranceDropDownSubField,
    parent: ViewGroup,
    lifecycleOwner: LifecycleOwner
): View {
    val subField = LayoutInflater.from(parent.context)
        .inflate(R.layout.layout_insurance_body_drop_down_sub_field, parent, false)
    // False until the first selection has been passed to field.onItemSelected. It is shared by
    // every items emission, so once true it stays true after the adapter is replaced.
    var initalSelectionCalled = false
    // When true, the error text shows field.validationErrorId. When false, the error text is set
    // to GONE and takes no space.
    field.validationProblems.observe(lifecycleOwner, object : Observer<Boolean> {
        override fun onChanged(b: Boolean) {
            if (b) {
                subField.findViewById<TextView>(ArchR.id.error_text).setText(
                    field.validationErrorId)

                subField.findViewById<TextView>(ArchR.id.error_text).visibility = View.VISIBLE
            } else {
                subField.findViewById<TextView>(ArchR.id.error_text).visibility = View.GONE
            }
        }
    })
    field.items.observe(lifecycleOwner, object : Observer<Array<Pair<String, Int>>> {
        override fun onChanged(items: Array<Pair<String, Int>>) {
            val justText = toJustText(items)
            // an optional title entry is put in front of the selectable items
            val showString = if (field.hint != null) {
                appendTitleTo(justText, subField.context.getString(field.hint))
            } else justText

            // With a hint, adapter position 0 is the title, so adapter positions run one ahead of
            // items. onItemSelected undoes this shift.
            subField.findViewById<Spinner>(ArchR.id.spinner).adapter =
                ArrayAdapter(subField.context, R.layout.insurance_spinner_dropdown_item, showString)
            subField.findViewById<Spinner>(ArchR.id.spinner).setSelection(field.preselectedPosition)
            subField.findViewById<Spinner>(ArchR.id.spinner).visibility = View.VISIBLE
            subField.findViewById<ProgressBar>(ArchR.id.progress).visibility = View.GONE
            subField.findViewById<Spinner>(ArchR.id.spinner).setSelection(field.preselectedPosition)
            subField.findViewById<Spinner>(ArchR.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}

                // With a hint, index 0 gives null and position -1, and index 2 gives items[1] with
                // position 1. Without a hint, index and position match items directly.
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, index: Int, id: Long) {
                    var position = index
                    val selected = if (field.hint != null) {
                        position -= 1
                        if (position < 0) {
                            null
                        } else {
                            items[position].first
                        }
                    } else {
                        items[position].first
                    }


                    // Passes the selected text, the adjusted position (which may be -1), and
                    // whether an earlier selection was already reported.
                    field.onItemSelected(selected, position, initalSelectionCalled)
                    initalSelectionCalled = true
                }
            }
        }
    })
    return subField
}

/**
 * Reuses the text subfield and adds a second watcher that rewrites the text into groups of four.
 * position and oldSpaceCount persist between changes.
 */
fun createCCNumberSubField(
    field: InsuranceCCNumberSubField,
    parent: ViewGroup,
    lifecycleOwner: LifecycleOwner
): View {
    val view = createTextSubField(field, parent, lifecycleOwner)
    var position = 0
    var oldSpaceCount = 0
    view.findViewById<TextInputEditText>(ArchR.id.sub_field).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
            ccFormat(input.toString()).let {
                // The text is rewritten only when formatting changes it. ccFormat returns an
                // already formatted string unchanged, so the nested onTextChanged fired by setText
                // stops here.
                if (input.toString() != it.first) {
                    position = view.findViewById<TextInputEditText>(ArchR.id.sub_field).selectionStart
                    view.findViewById<TextInputEditText>(ArchR.id.sub_field).setText(it.first)
                    // Example: the user types the fifth character into " 1234". The input " 12345"
                    // becomes " 1234 5" with 2 spaces. The cursor at 6 moves by 2 - 1 to 7, the
                    // end.
                    view.findViewById<TextInputEditText>(ArchR.id.sub_field).setSelection(position + spaceOffset(oldSpaceCount, it.second))
                    oldSpaceCount = it.second
                }
            }
        }
    })
    return view
}
/**
 * Strips spaces, then puts a space before each character whose index is a multiple of four. It
 * returns the text and the number of spaces added. "12345" gives (" 1234 5", 2), and "" gives ("",
 * 0). Non-digits are kept.
 */
internal fun ccFormat(input: String): Pair<String, Int> {
    val output = StringBuilder()
    // a space goes in front of every group of four characters
    val spaceCount: Int = input.replace(" ", "").mapIndexed { index, digit ->
        if (index % 4 == 0) {
            output.append(" ")
            output.append(digit)
            1
        } else {
            output.append(digit)
            0
        }
    }.sum()

    return Pair(output.toString(), spaceCount)
}

/**
 * Negative when spaces were removed, for example after deleting characters.
 */
fun spaceOffset(oldSpaceCount: Int, newSpaceCount: Int) = newSpaceCount - oldSpaceCount

/**
 * The field is editable and focusable only when valueSetter is set. Initial text comes from
 * valueGetter, and later values can come from valueLiveData.
 */
fun createTextSubField(field: InsuranceTextSubField, parent: ViewGroup,
                               lifecycleOwner: LifecycleOwner): View {
    val subField = LayoutInflater.from(parent.context)
        .inflate(R.layout.insurance_text_subfield, parent, false)
    subField.findViewById<TextInputEditText>(ArchR.id.sub_field).apply {
        //hint
        field.hint?.let {
            setHint(it)
        }

        //disabled
        isEnabled = field.valueSetter != null
        // readOnly only sets the text colour. Whether the field is enabled depends on valueSetter
        // alone.
        if (field.readOnly) setTextColor(Color.BLACK)

        //focusable
        isFocusable = field.valueSetter != null

        //text
        setText(field.valueGetter())

        //live data
        field.valueLiveData?.observe(lifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                // A value equal to the shown text is skipped, so the text and cursor are left
                // alone when the same value comes back.
                if (t != text.toString()) {
                    setText(t)
                    // After an external update, the cursor goes to the end of the new text.
                    setSelection(text.toString().length)
                }
            }
        })

        //input type
        inputType = field.inputType
        imeOptions = IME_ACTION_DONE
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change, including setText from valueLiveData or from the card formatter,
                // reaches valueSetter.
                field.valueSetter?.invoke(input?.toString())
            }
        })

        onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // nextAction runs when the field loses focus, not on the Done IME action.
                if (!hasFocus) {
                    field.nextAction?.invoke()
                }
            }
        }
    }
    val errorText = field.validationErrorId

    field.validationProblems?.observe(lifecycleOwner, object : Observer<Boolean> {
        override fun onChanged(b: Boolean) {
            if (b) {
                // validationErrorId must be non-null whenever validationProblems can emit true, or
                // the !! throws.
                subField.findViewById<TextInputLayout>(ArchR.id.sub_field_text_input_layout).error =
                    parent.context.getString(errorText!!)
            } else {
                subField.findViewById<TextInputLayout>(ArchR.id.sub_field_text_input_layout).error = null
            }
        }
    })

    // With no descriptionId, the title view is GONE.
    if (field.descriptionId == null) {
        subField.findViewById<TextView>(ArchR.id.sub_field_title).visibility = View.GONE
    } else {
        subField.findViewById<TextView>(ArchR.id.sub_field_title).visibility =
                View.VISIBLE
        subField.findViewById<TextView>(ArchR.id.sub_field_title).text =
                parent.context.getString(field.descriptionId)
    }

    return subField
}

/**
 * The view is inflated without a parent, so the caller must add it. The whole text of resource
 * first is underlined, and a click calls second.
 */
internal fun createLinkView(first: Int, second: () -> Unit, context: Context): View{
    val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    return inflater.inflate(R.layout.layout_insurance_terms_link, null).apply {
    val spanString = SpannableString(context.getString(first))
    spanString.setSpan(android.text.style.UnderlineSpan(), 0, spanString.length, 0) //span the string
        findViewById<TextView>(ArchR.id.insurance_check_link).text = spanString
        findViewById<TextView>(ArchR.id.insurance_check_link).visibility = View.VISIBLE
        findViewById<TextView>(ArchR.id.insurance_check_link).setOnClickListener {
            second()
        }
    }
}

/**
 * Returns the position of value in showItems, or 0 when it is absent. That fallback cannot be told
 * apart from a match on the first item. For example, "b" in [a, b] gives 1 and "z" gives 0.
 */
internal fun getIndexForString(value: String, showItems: Array<String>): Int = showItems.map {
    it
}.indexOf(value).let {
    if (it == -1) 0
    else it
}

/**
 * Holder of one form row; bind shows the row's item.
 */
abstract class InsuranceFormViewHolder<T : InsuranceFormItem>(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    abstract fun bind(field: T)
}

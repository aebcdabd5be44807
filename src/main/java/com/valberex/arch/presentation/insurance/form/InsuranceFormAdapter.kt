/*
 * Shows an InsuranceFormItems list in a RecyclerView. getItemViewType sends each item's
 * InsuranceItemType as its int value. onCreateViewHolder turns that int back through intoType and
 * calls the matching create function. onBindViewHolder hands the item at that position to the
 * holder's bind. Every create function inflates through getView, so each holder's itemView is the
 * shared wrapper with the item layout inside.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.valberex.arch.presentation.insurance.form.InsuranceItemType.*
import com.valberex.matebike.R

class InsuranceFormAdapter(
    val data: InsuranceFormItems,
    private val lifecycleOwner: LifecycleOwner
) :
    RecyclerView.Adapter<InsuranceFormViewHolder<InsuranceFormItem>>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InsuranceFormViewHolder<InsuranceFormItem> {
        val type = intoType(viewType)

        // Each branch builds a holder typed to one item class, and the unchecked cast widens it so
        // onBindViewHolder can pass any item. This works only while each item's itemType matches
        // the holder its branch builds. For example, an item reporting BODY_LINK must be an
        // InsuranceItemBodyLink. The when is an expression over an enum, so a new
        // InsuranceItemType constant without a branch here does not compile.
        @Suppress("UNCHECKED_CAST") val holder: InsuranceFormViewHolder<InsuranceFormItem> = when (type) {
            HEADER -> createHeader(parent)
            FOOTER_TEXT -> createFooterText(parent)
            FOOTER_BUTTON -> createFooterButton(parent, lifecycleOwner)
            FOOTER_NAV -> createFooterNav(parent)

            BODY_TEXT_W_CHECKBOX -> createBodyTextWCheckbox(parent, lifecycleOwner)
            BODY_DROP_DOWN -> createBodyDropDown(parent)
            BODY_LINK -> createBodyLink(parent)
            BODY_ACTION -> createBodyAction(parent)
            BODY_FIELDS -> createBodyFields(parent)
            FIELD_DIVIDER -> createDivider(parent)
        } as InsuranceFormViewHolder<InsuranceFormItem>
        return holder
    }

    /**
     * The int returned here comes back as viewType, so value and InsuranceItemType.fromInt must
     * map each type to the same number in both directions.
     */
    override fun getItemViewType(position: Int): Int = data.itemType(position).value

    override fun onBindViewHolder(holder: InsuranceFormViewHolder<InsuranceFormItem>, position: Int) {
        val o = data[position]
        holder.bind(o)
    }

    override fun getItemCount(): Int = data.size

    private fun createDivider(parent: ViewGroup): InsuranceFormViewHolder<InsuranceGroupDivider> =
        InsuranceFormDivider(getView(R.layout.layout_insurance_divider, parent))

    private fun createHeader(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemHeader> =
        HeaderViewHolder(getView(R.layout.layout_insurance_header, parent))

    private fun createBodyFields(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemBodyFields> =
        BodyFieldsViewHolder(getView(R.layout.layout_insurance_body_fields, parent), lifecycleOwner)

    private fun createBodyAction(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemBodyAction> =
        BodyActionViewHolder(getView(R.layout.layout_insurance_body_action, parent))

    private fun createBodyLink(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemBodyLink> =
        BodyLinkViewHolder(getView(R.layout.layout_insurance_body_link, parent))

    private fun createBodyDropDown(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemBodyDropDown> =
        BodyDropDownViewHolder(getView(R.layout.layout_insurance_body_drop_down, parent), lifecycleOwner)

    private fun createBodyTextWCheckbox(parent: ViewGroup, lifecycleOwner: LifecycleOwner): InsuranceFormViewHolder<InsuranceItemBodyTextWCheck> =
        BodyTextWCheckboxViewHolder(getView(R.layout.layout_insurance_body_text_w_check, parent), lifecycleOwner)

    private fun createFooterNav(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemFooterNav> =
        FooterNavViewHolder(getView(R.layout.layout_insurance_footer_nav, parent))

    private fun createFooterButton(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): InsuranceFormViewHolder<InsuranceFormItem> = FooterButtonViewHolder(getView(R.layout.layout_insurance_footer_button, parent), lifecycleOwner)

    private fun createFooterText(parent: ViewGroup): InsuranceFormViewHolder<InsuranceItemFooterText> =
        FooterTextViewHolder(getView(R.layout.layout_insurance_footer_text, parent))

    // Inflates the item layout and places it inside the shared form wrapper.
    private fun getView(layout: Int, parent: ViewGroup): View {

        // attachToRoot is false, so the item view takes layout params from parent without being
        // added to it. It is then put inside the wrapper's R.id.root, and the wrapper becomes
        // itemView. If the wrapper has no ViewGroup with id root, findViewById yields null and
        // addView throws.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        val wrapper =
            LayoutInflater.from(parent.context).inflate(R.layout.insurance_form_wrapper, parent, false)

        wrapper.findViewById<ViewGroup>(R.id.root).apply { addView(view) }

        return wrapper
    }
}

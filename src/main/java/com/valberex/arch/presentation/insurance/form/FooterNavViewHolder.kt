/*
 * Binds the footer navigation. The dots view gets the page count and the current page, and each
 * arrow is shown with its action or hidden when that action is null.
 */
package com.valberex.arch.presentation.insurance.form

import android.view.View
import android.widget.ImageButton
import com.valberex.arch.presentation.BreadCrumbProgressView
import com.valberex.architecture.R

class FooterNavViewHolder(view: View) : InsuranceFormViewHolder<InsuranceItemFooterNav>(view) {
    override fun bind(field: InsuranceItemFooterNav) {
        val forward = itemView.findViewById<ImageButton>(R.id.button_forward)
        val back = itemView.findViewById<ImageButton>(R.id.button_back)
        val breadCrumbProgressView = itemView.findViewById<BreadCrumbProgressView>(R.id.nav_dots)
        breadCrumbProgressView.setNodeCount(field.pageCount)
        breadCrumbProgressView.setCurrentNode(field.pageNr)
        // Both branches set the visibility and the listener, so a recycled holder never keeps an
        // arrow or click action from an earlier item.
        if (field.button2Action != null) {
            forward.visibility = View.VISIBLE
            // button2Action drives the forward arrow and button1Action the back arrow.
            forward.setOnClickListener{ field.button2Action.invoke() }
        } else {
            forward.visibility = View.GONE
            forward.setOnClickListener(null)
        }
        if (field.button1Action != null) {
            back.visibility = View.VISIBLE
            back.setOnClickListener { field.button1Action?.invoke() }
        } else {
            back.visibility = View.GONE
            back.setOnClickListener(null)
        }
    }
}

/*
 * Base for the insurance pages that share the activity's InsuranceModel. When the view exists, it
 * reads the page type index from its arguments, binds observers, then views. back and next forward
 * to the model.
 */
package com.valberex.arch.presentation.insurance

import android.os.Bundle
import android.view.View
import com.valberex.arch.presentation.BaseFragment

abstract class InsuranceFragment : BaseFragment<InsuranceModel>() {

    var pageTypeIndex = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments carrying this key are required; a fragment created without arguments throws
        // here.
        pageTypeIndex = arguments!!.getInt("InsuranceFragment.pageTypeIndex")

        bindObservers()
        bindViews(pageTypeIndex)
    }

    abstract fun bindObservers()
    abstract fun bindViews(pageTypeIndex: Int)

    fun back() {
        model.backClicked()
    }

    fun next() {
        model.nextClicked()
    }
}

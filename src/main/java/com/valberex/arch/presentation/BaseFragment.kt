/*
 * Fragments read the model held by their host BaseActivity instead of creating their own.
 */
package com.valberex.arch.presentation

import androidx.fragment.app.Fragment

abstract class BaseFragment<M: BaseModel>: Fragment() {

    val model: M
        get() = (activity as BaseActivity<M>).model
}

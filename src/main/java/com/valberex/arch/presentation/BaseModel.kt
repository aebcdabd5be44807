/*
 * Empty ViewModel base that every model type used by BaseActivity and BaseFragment must extend.
 */
package com.valberex.arch.presentation

import androidx.lifecycle.ViewModel

open class BaseModel: ViewModel() {
}

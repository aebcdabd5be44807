package com.valberex.arch.repository

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the access object's subscriptions. dispose() clears them; the object stays usable.
 */
open class BaseAccess {
    protected val disposables = CompositeDisposable()

    open fun dispose() {
        disposables.clear()
    }
}

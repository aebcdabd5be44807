package com.valberex.arch.interactor

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the interactor's subscriptions. dispose() clears them; the interactor stays usable.
 */
open class BaseInteractor {
    val disposables = CompositeDisposable()

    open fun dispose() {
        disposables.clear()
    }
}

package com.valberex.arch.repository

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the repository's subscriptions. dispose() clears them; the repository stays usable.
 */
open class BaseRepository {
    val disposables = CompositeDisposable()

    open fun dispose() {
        disposables.clear()
    }
}

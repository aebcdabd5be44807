package com.valberex

/**
 * Holds subscriptions that dispose() releases.
 */
interface DisposableOwner {
    fun dispose()
}

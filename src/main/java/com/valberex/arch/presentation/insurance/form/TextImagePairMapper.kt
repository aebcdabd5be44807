/*
 * Turns an array of option texts into text and image pairs.
 */
package com.valberex.arch.presentation.insurance.form

import androidx.arch.core.util.Function

internal object TextImagePairMapper : Function<Array<String>, Array<Pair<String, Int?>>> {
    override fun apply(options: Array<String>): Array<Pair<String, Int?>> {
        val result = mutableListOf<Pair<String, Int?>>()
        for (text in options)
            // The image is always null, so ["a", "b"] becomes [("a", null), ("b", null)] in input
            // order.
            result.add(text to null)
        return result.toTypedArray()
    }
}

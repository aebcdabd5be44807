/*
 * Wraps a single broker id; as a var, reassigning it changes equals and hashCode results.
 */
package com.valberex.arch.data

data class Reference(
    var brokerId: String
)

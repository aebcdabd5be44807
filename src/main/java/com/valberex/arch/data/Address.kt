/*
 * Holds a postal address as four strings, compared by value.
 */
package com.valberex.arch.data

data class Address(val street: String, val postal: String, val city: String, val country: String)

/*
 * Immutable value holder wrapping one string; equality compares that string.
 */
package com.valberex.arch.access

data class InsuranceDocument(val value : String)

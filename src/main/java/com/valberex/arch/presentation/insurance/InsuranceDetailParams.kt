/*
 * Holds an integer header and a URL string as one immutable value.
 */
package com.valberex.arch.presentation.insurance

internal data class InsuranceDetailParams(val header: Int, val url: String)

/*
 * Holds an insurance page type together with its page index.
 */
package com.valberex.arch.presentation.insurance

data class InsurancePage(val type: InsurancePageType, val pageTypeIndex: Int)

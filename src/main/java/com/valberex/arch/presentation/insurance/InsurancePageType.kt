/*
 * Identifies which of the three insurance page kinds is meant.
 */
package com.valberex.arch.presentation.insurance

enum class InsurancePageType {
    TUTORIAL, OVERVIEW, FORM
}

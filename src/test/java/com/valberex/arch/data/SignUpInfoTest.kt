/*
 * Exercises validationProblems on the sign-up info map. Each test sets a few fields on a default
 * map and checks which fields appear among the returned problem keys. The cases are the bike price
 * bounds for a chosen range, the card expiry month, which payment fields are checked for each
 * payment type, and the consent flags.
 */
package com.valberex.arch.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SignUpInfoTest {
    /**
     * These are the upper bounds of the price ranges, and validationProblems receives the list
     * together with the chosen bound.
     */
    private val ranges = arrayListOf(1500.0, 3000.0, 5000.0, 7500.0, 10000.0)

    /**
     * Only the keys of the result are compared, so the tests check which fields fail and not what
     * the map holds for them.
     */
    private fun problems(vararg values: Pair<InfoValue, String?>, range: Double = 3000.0): Set<InfoValue> {
        val info = getDefaultInfoMap()
        values.forEach { info.setValue(it.first, it.second) }
        return info.validationProblems(ranges, range).keys
    }

    /**
     * Calendar counts months from 0, hence the +1. Adding a month in December rolls over to 01 of
     * the next year, and the result is padded to MM/YYYY.
     */
    private fun mmYyyy(monthsFromNow: Int): String {
        val c = Calendar.getInstance().apply { add(Calendar.MONTH, monthsFromNow) }
        return String.format("%02d/%04d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))
    }

    @Test
    fun bikePriceMustLieInTheChosenRange() {
        // With range 3000, a price is valid above the next lower bound 1500 and up to 3000
        // inclusive, so 1500 fails, 1501 and 3000 pass, and 3001 fails.
        assertTrue(InfoValue.BIKE_PRICE in problems(InfoValue.BIKE_PRICE to "1500"))
        assertFalse(InfoValue.BIKE_PRICE in problems(InfoValue.BIKE_PRICE to "1501"))
        assertFalse(InfoValue.BIKE_PRICE in problems(InfoValue.BIKE_PRICE to "3000"))
        assertTrue(InfoValue.BIKE_PRICE in problems(InfoValue.BIKE_PRICE to "3001"))
        // The lowest range has no smaller entry in the list, and 600 is still accepted there.
        assertFalse(InfoValue.BIKE_PRICE in problems(InfoValue.BIKE_PRICE to "600", range = 1500.0))
    }

    @Test
    fun cardIsValidUntilTheEndOfItsExpiryMonthOnly() {
        val card = arrayOf(InfoValue.PAYMENT_TYPE to PaymentType.CREDIT_CARD.toString())
        assertFalse(InfoValue.CC_DATE in problems(*card, InfoValue.CC_DATE to mmYyyy(1)))
        assertTrue(InfoValue.CC_DATE in problems(*card, InfoValue.CC_DATE to mmYyyy(-1)))
        // A one-digit month fails even with a future year, so the value must use the padded
        // MM/YYYY form.
        assertTrue(InfoValue.CC_DATE in problems(*card, InfoValue.CC_DATE to "1/2030"))
    }

    @Test
    fun onlyTheChosenPaymentMethodsFieldsAreChecked() {
        val iban = problems(InfoValue.PAYMENT_TYPE to PaymentType.IBAN.toString())
        assertTrue(InfoValue.IBAN_NUMBER in iban && InfoValue.BIC in iban)
        assertFalse(InfoValue.CC_NUMBER in iban)
        val card = problems(InfoValue.PAYMENT_TYPE to PaymentType.CREDIT_CARD.toString())
        assertTrue(InfoValue.CC_NUMBER in card)
        assertFalse(InfoValue.IBAN_NUMBER in card || InfoValue.BIC in card)
        // When no payment type is chosen, the type itself is reported and neither method's fields
        // are checked.
        val none = problems()
        assertTrue(InfoValue.PAYMENT_TYPE in none)
        assertFalse(InfoValue.CC_NUMBER in none || InfoValue.IBAN_NUMBER in none)
    }

    @Test
    fun consentsMustBeTicked() {
        // Consents are stored as the strings true and false.
        assertTrue(InfoValue.AGREE_DATA_PROTECTION in problems(InfoValue.AGREE_DATA_PROTECTION to "false"))
        assertFalse(InfoValue.AGREE_DATA_PROTECTION in problems(InfoValue.AGREE_DATA_PROTECTION to "true"))
        assertTrue(InfoValue.AGREE_TARIFF in problems(InfoValue.AGREE_TARIFF to "false"))
    }
}

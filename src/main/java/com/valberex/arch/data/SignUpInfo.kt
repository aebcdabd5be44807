/*
 * Holds the sign-up form's entries in an EnumMap keyed by InfoValue and checks them before
 * submission. Callers fill the map through setValue and read it through getValue.
 * validationProblems runs isValid on every entry, collects the failing keys with their raw values,
 * and then drops the errors of whichever payment method was not chosen. A fixed set of transient
 * keys (payment details, payment type and agreements) decides both what removeTransientData strips
 * and whether setValue sets canSave. Bike price checks depend on the priceRanges and maxBikeValue
 * the caller passes in.
 */
package com.valberex.arch.data

import android.text.TextUtils
import android.util.Patterns
import com.valberex.arch.data.InfoValue.*
import com.valberex.arch.maxDaysInMonth
import com.valberex.architecture.Utils
import java.util.Calendar
import java.util.EnumMap
import java.util.HashMap

/**
 * info is used as the live backing map: setValue writes into it and getValue reads from it, so
 * anyone holding the same EnumMap sees every change.
 */
class SignUpInfo(val info: EnumMap<InfoValue, String?>) {

    /**
     * Becomes true once setValue stores any non-transient key; nothing in this class sets it back
     * to false, and a copy from removeTransientData starts at false.
     */
    private var canSave = false

    fun isNotEmpty() = !info.isEmpty()

    /**
     * Builds a new SignUpInfo from only the non-transient entries and leaves this instance
     * unchanged; e.g. a map holding EMAIL and CC_NUMBER yields one holding just EMAIL.
     */
    fun removeTransientData(): SignUpInfo {
        val newMap = EnumMap<InfoValue, String?>(InfoValue::class.java)
        for (entry in info) {
            if (!(isTransientInfo(entry.key))) {
                newMap[entry.key] = entry.value
            }
        }
        return SignUpInfo(newMap)
    }


    private fun isTransientInfo(infoValue: InfoValue) : Boolean {
        val entry = infoValue
        when (entry) {
            CC_NUMBER, CC_DATE, CC_CVC, IBAN_NUMBER, PAYMENT_FIRST_NAME,
            PAYMENT_LAST_NAME, AGREE_TARIFF, AGREE_DATA_PROTECTION, AGREE_SEPA, PAYMENT_TYPE,
            BIC, AGREE_UNDAMAGED, AGREE_SPEED_LIMIT,
            AGREE_SEPA, AGREE_DATA_PROTECTION, AGREE_TARIFF -> return true
            else -> return false
        }
    }


    /**
     * PAYMENT_TYPE must exist as a key because Map.getValue throws otherwise, though its value may
     * be null; a non-null value must be the exact name of a PaymentType constant for valueOf.
     */
    fun validationProblems(priceRanges: ArrayList<Double>, maxBikeValue: Double?): Map<InfoValue, String?> {
        Utils.logd("Insurance : ${info}")
        val validationProblems = HashMap<InfoValue, String?>()
        val type = info.getValue(PAYMENT_TYPE)

        val paymentType: PaymentType? = if (type != null) {
            PaymentType.valueOf(type)
        } else {
            null
        }

        // Only keys present in the map are checked, so an absent field produces no problem entry.
        for (entry in info) {
            if (!(isValid(entry.key, entry.value, priceRanges, maxBikeValue))) {
                validationProblems[entry.key] = entry.value
            }
        }


        val dropped = when (paymentType) {
            PaymentType.CREDIT_CARD -> {
                dropIBANErrors(validationProblems)
            }
            PaymentType.IBAN -> {
                dropCCErrors(validationProblems)
            }
            else -> {
                validationProblems[PAYMENT_TYPE] = "Not Set"
                dropIBANErrors(dropCCErrors(validationProblems))
            }
        }
        Utils.logd("\n\nValidation Problems : $dropped")
        return dropped
    }


    /**
     * Returns a new map without CC_NUMBER, CC_DATE and CC_CVC; the argument is not modified.
     */
    private fun dropCCErrors(validationProblems: HashMap<InfoValue, String?>): HashMap<InfoValue, String?> {
        val droopedProblems = HashMap<InfoValue, String?>()
        for (entry in validationProblems) {
            if (entry.key != CC_NUMBER && entry.key != CC_DATE && entry.key != CC_CVC) {
                droopedProblems[entry.key] = entry.value
            }
        }
        return droopedProblems
    }


    /**
     * Same copy-and-filter as dropCCErrors, here removing IBAN_NUMBER, AGREE_SEPA and BIC.
     */
    private fun dropIBANErrors(validationProblems: HashMap<InfoValue, String?>): HashMap<InfoValue, String?> {
        val droopedProblems = HashMap<InfoValue, String?>()
        for (entry in validationProblems) {
            if (entry.key != IBAN_NUMBER && entry.key != AGREE_SEPA && entry.key != BIC) {
                droopedProblems[entry.key] = entry.value
            }
        }
        return droopedProblems
    }


    /**
     * A null value fails at once except for BIC, PRICE_RANGE and BIKE_MANUFACTURER; a null BIC or
     * manufacturer still fails in isValidString, so only PRICE_RANGE passes as null.
     */
    private fun isValid(key: InfoValue, value: String?, priceRanges: ArrayList<Double>, maxBikeValue: Double?): Boolean {
        if ((value == null) && key != BIC && key != PRICE_RANGE && key != BIKE_MANUFACTURER) {
            return false
        }

        return when (key) {
            FIRST_NAME -> isValidString(value)
            LAST_NAME -> isValidString(value)
            TITLE -> isValidTitle(value)
            PERSON_DOB_DAY -> isValidDateDay(value)
            PERSON_DOB_MONTH -> isValidMonth(value)
            PERSON_DOB_YEAR -> isValidYear(value)
            PHONE_NUMBER -> isValidPhoneNumber(value)
            EMAIL -> {
                isValidEmail(value)
            }
            PERSON_STREET_ADDRESS -> isValidString(value)
            PERSON_CITY_SUBURB -> isValidString(value)
            PERSON_ADDRESS_ZIP -> isValidString(value)
            PERSON_ADDRESS_COUNTRY -> isValidString(value)

            BIKE_MANUFACTURER -> isValidManufacturer(value)
            BIKE_MODEL -> isValidString(value)
            BIKE_SERIAL -> isValidString(value)
            BIKE_BAT_SERIAL -> isValidString(value)
            BIKE_PRICE -> {
                // The null check above guarantees a non-null value for this !! and for those on
                // the agreement keys below.
                isValidBikePrice(value!!, priceRanges, maxBikeValue)
            }
            BIKE_PURCHASE_DATE_DAY -> isValidDateDay(value)
            BIKE_PURCHASE_DATE_MONTH -> isValidMonth(value)
            BIKE_PURCHASE_DATE_YEAR -> isValidYear(value)

            INTERVAL -> isValidInterval(value)
            TARIFF_NAME -> isTariffNameValid(value)

            CC_NUMBER -> isValidCCNumber(value)//credit card
            CC_DATE -> isValidCCDate(value)
            CC_CVC -> isValidCVC(value)

            IBAN_NUMBER -> isValidString(value)
            PAYMENT_FIRST_NAME -> isValidString(value)
            PAYMENT_LAST_NAME -> isValidString(value)

            BIC -> isValidString(value)

            AGREE_TARIFF -> isValidBool(value!!)
            AGREE_DATA_PROTECTION -> {
                isValidBool(value!!)
            }
            AGREE_SPEED_LIMIT -> isValidBool(value!!)
            AGREE_UNDAMAGED -> isValidBool(value!!)
            AGREE_SEPA -> isValidBool(value!!)

            // These keys pass unconditionally here; a missing payment type is handled in
            // validationProblems instead.
            PAYMENT_TYPE -> true
            TARIFF_COST -> true
            PRICE_RANGE -> true
        }
    }

    private fun isValidManufacturer(value: String?): Boolean {
        return isValidString(value)
    }


    private fun isValidStartDate(s: String?): Boolean {
        return isValidString(s)
    }


    private fun isTariffNameValid(s: String?): Boolean {
        return isValidString(s)
    }

    /**
     * Boolean.parseBoolean is true only for the text true in any letter case, so an agreement
     * stored as yes or 1 fails.
     */
    private fun isValidBool(value: String) = java.lang.Boolean.parseBoolean(value)

    private fun isValidInterval(s: String?): Boolean {
        // Passes only for text that parses as an Int, such as the default 1 from
        // getDefaultInfoMap.
        return s?.toIntOrNull() != null && isValidString(s)
    }

    /**
     * Accepts any text that parses as an Int; its length is not checked.
     */
    private fun isValidCVC(s: String?) = s?.toIntOrNull() != null




    /**
     * The card passes while its expiry Calendar is after the current moment.
     */
    private fun isValidCCDate(s: String?): Boolean {
        val calendar = safeGetMmYyyy(s) ?: return false
        return calendar.after(Calendar.getInstance())
    }

    /**
     * Expects exactly seven characters split by one slash as MM/YYYY; e.g. 08/2030 gives month 8
     * and year 2030. The month is made zero-based for maxDaysInMonth and Calendar, the time of day
     * stays the current one, and any parse failure returns null.
     */
    private fun safeGetMmYyyy(s: String?): Calendar? {
        s ?: return null
        if (s.length != 7) return null

        val split = s.split("/")
        if (split.size != 2) return null

        val year = safeGetInt(split[1])
        val month = safeGetInt(split[0])
        if ((year == null) || (month == null)) {
            return null
        }
        val day = maxDaysInMonth(month - 1, year)
        return Calendar.getInstance().apply {
            set(year, month - 1, day)
        }
    }

    private fun isValidCCNumber(str: String?) = isValidString(str)

    /**
     * Fails when the text is not a number or maxBikeValue is null; otherwise the price must lie in
     * the band ending at maxBikeValue.
     */
    private fun isValidBikePrice(d: String, priceRanges: ArrayList<Double>, maxBikeValue: Double?): Boolean {
        val value = safeGetDouble(d)
        return value != null && maxBikeValue != null && withinPriceRange(value, maxBikeValue, priceRanges)
    }

    /**
     * The lower bound is the entry just before the one equal to bikeMaxValue, or 500 when that
     * entry is first or absent; e.g. ranges 1000, 2000, 3000 with max 2000 accept 1000 < price <=
     * 2000, so 1500 passes and 1000 fails.
     */
    private fun withinPriceRange(bikeValue: Double, bikeMaxValue: Double, priceRanges: ArrayList<Double>): Boolean {
        var minBikeValue = 500.0
        var i = 0
        priceRanges.forEach {
            if (it == bikeMaxValue) {
                if (i != 0) {
                    minBikeValue = priceRanges[i - 1]
                }
            }
            i++
        }
        return bikeValue > minBikeValue && bikeValue <= bikeMaxValue
    }

    /**
     * TextUtils.isEmpty handles null and empty text first, so the Android pattern matcher only
     * ever sees real text.
     */
    private fun isValidEmail(s: String?) = !TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches()

    private fun isValidPhoneNumber(s: String?) = !TextUtils.isEmpty(s) && Patterns.PHONE.matcher(s).matches()

    /**
     * let runs even when s is null, so null or non-numeric input gives false; accepted years are 1
     * to MAX_YEAR, and the month and day checks below follow the same pattern.
     */
    private fun isValidYear(s: String?) = s?.toIntOrNull().let { it != null && it > 0 && it <= MAX_YEAR }

    private fun isValidMonth(s: String?) = s?.toIntOrNull().let { it != null && it > 0 && it <= MAX_MONTHS }

    /**
     * Days are checked only against 1 to MAX_DATE, not against the month's length, so day 31 with
     * month 2 passes.
     */
    private fun isValidDateDay(s: String?)= s?.toIntOrNull().let { it != null && it > 0 && it <= MAX_DATE }

    private fun isValidTitle(s: String?) = isValidString(s)

    private fun isValidDouble(info: String?): Boolean {
        val value = safeGetDouble(info)
        return value != null && value > 0
    }

    private fun isValidInt(info: String?): Boolean {
        val value = safeGetInt(info)
        return value != null && value > 1
    }

    private fun safeGetDouble(info: String?): Double? {
        info ?: return null
        if (info.length == 0) return null
        return info.toDoubleOrNull()
    }


    private fun safeGetInt(info: String?): Int? {
        info ?: return null
        if (info.length == 0) return null
        return info.toIntOrNull()
    }

    private fun isValid(b: Boolean?): Boolean {
        if (b == null) {
            return false
        }
        return b
    }

    /**
     * Requires non-null, non-empty text; whitespace-only text passes.
     */
    private fun isValidString(info: String?): Boolean {
        return info != null && info.length > 0
    }

    /**
     * Writes straight into info and replaces any earlier value; storing null is allowed but fails
     * validation for most keys.
     */
    fun setValue(key: InfoValue, value: String?) {
        info[key] = value
        if (!isTransientInfo(key)) {
            canSave = true
        }
    }

    fun getValue(key: InfoValue) = info[key]

    /**
     * IBAN is not validated yet; every value is accepted.
     */
    private fun isValidIban(value: String?): Boolean {
        return true
    }

}

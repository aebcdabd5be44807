/*
 * Declares the upper bounds used by SignUpInfo's day, month and year checks, and builds the
 * starting SignUpInfo for a new form.
 */
@file:JvmName("SignUpInfoKt")

package com.valberex.arch.data

import java.util.EnumMap

const val MAX_DATE = 31

const val MAX_MONTHS = 12

const val MAX_YEAR = 3000

fun getDefaultInfoMap(): SignUpInfo {
    val map = EnumMap<InfoValue, String?>(InfoValue::class.java)
     // Every key starts present with null, so getValue(PAYMENT_TYPE) finds its key and every field
     // reaches validation.
     InfoValue.values().forEach {  map.put(it, null)}
    map[InfoValue.TITLE] = "Herr"
    map[InfoValue.INTERVAL] = "1"
    map[InfoValue.PERSON_ADDRESS_COUNTRY] = "DE";
    return SignUpInfo(map)
}

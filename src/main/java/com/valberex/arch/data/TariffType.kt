/*
 * Maps tariff kinds to integer codes and turns codes or free-text names into TariffType values.
 */
package com.valberex.arch.data

import com.valberex.architecture.Utils
import java.util.Locale

enum class TariffType(val value: Int) {
    UNKNOWN(-1),
    kasko(0),
    theft(1),
    theft_kasko(2);

    companion object {
        /**
         * first throws NoSuchElementException when no constant has the given code, e.g.
         * fromInt(5).
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}

fun toTariffType(name: String?) : TariffType {
    if(name ==null ) {return TariffType.UNKNOWN}
    // Matching ignores case under the default locale, and several spellings map to one type; any
    // unlisted name is logged and raises RuntimeException.
    return when (name.lowercase(Locale.getDefault())) {
        "diebsthal/kasko" -> TariffType.theft_kasko
        "kasko" -> TariffType.kasko
        "theft" -> TariffType.theft
        "diebstahl" -> TariffType.theft
        "diebestahl" -> TariffType.theft
        "diepasthal/kasko" -> TariffType.theft_kasko
        "theft_kasko" -> TariffType.theft_kasko
        else -> {
            Utils.loge("toPolicyTariffName can't convert $name")
            throw RuntimeException("Could not convert : $name")
        }
    }

}

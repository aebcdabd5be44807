package com.valberex.arch.data

import com.valberex.architecture.Utils
import java.util.Locale

/**
 * Null maps to UNKNOWN, but any other unrecognised name is logged and then thrown as a
 * RuntimeException, so callers must handle that.
 */
fun toTariffType(name: String?) : TariffType {
    if(name ==null ) {return TariffType.UNKNOWN}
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

/*
 * Shared helpers for dates, splitting "MM/YYYY" strings, counting days in a month, short toasts
 * and a themed confirmation dialog.
 */
package com.valberex.arch

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.widget.Toast
import com.valberex.matebike.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun getCurrentIsoDateString(): String {
    // Both date formatters use the device's default locale and time zone.
    val df = SimpleDateFormat("yyyy-MM-dd")
    return df.format(Date())
}

fun getCurrentEpocDate(): Long {
    // Integer division truncates to whole seconds since the epoch.
    return Date().time / 1000
}

fun getCurrentDotDateString(): String {
    val df = SimpleDateFormat("dd.MM.yyyy")
    return df.format(Date())
}

fun <T : Any> getDummyConsumer(): Consumer<T> {
    return Consumer { }
}

/**
 * The elvis only applies to a null input; a value without "/" returns the whole string here, but
 * makes yearFromMMYYYY throw because index 1 does not exist.
 */
fun monthFromMMYYYY(value: String?): String? = value?.split("/")?.get(0) ?: value

fun yearFromMMYYYY(value: String?): String? = value?.split("/")?.get(1) ?: value

/**
 * m is a zero-based Calendar month (0 is January). The day is set to 1 first so that a current day
 * such as 31 cannot roll a shorter month into the next one, giving for example 28 or 29 for m = 1
 * depending on y.
 */
fun maxDaysInMonth(m: Int, y: Int): Int {
    val c = Calendar.getInstance()
    c.set(Calendar.DAY_OF_MONTH, 1)
    c.set(Calendar.YEAR, y)
    c.set(Calendar.MONTH, m)
    return c.getActualMaximum(Calendar.DAY_OF_MONTH)
}

/**
 * No zero padding is added, so callers must pass already padded parts to get a well-formed ISO
 * date.
 */
fun toIsoDate(day: String, month: String, year: String) = "$year-$month-$day"

fun notifyLong(context: Context, resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
}

fun showCMDialog(
    context: Context, positiveButtonText: Int, negativeButtonText: Int?, bodyMessage: String,
    positiveAction: DialogInterface.OnClickListener?
) {
    val themeContext = ContextThemeWrapper(context, R.style.AppThemeMaterial)
    val builder = MaterialAlertDialogBuilder(themeContext)
        .setPositiveButton(positiveButtonText, positiveAction).setMessage(bodyMessage)
    // Without a negative text the dialog shows only the positive button, and a tap on the negative
    // button just closes the dialog.
    if (negativeButtonText !== null) builder.setNegativeButton(negativeButtonText, null)
    val alertDialog = builder.create()
    // The button colours are set in the show listener because the dialog's buttons only exist once
    // it is shown.
    alertDialog.setOnShowListener {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
    }
    alertDialog.show()
}

/*
 * appendTitleTo returns a new array with title first and then showItems in order; toJustText
 * returns each pair's first string, dropping the Int.
 */
@file:JvmName("InsuranceFormFragmentKt")

package com.valberex.arch.presentation.insurance.form

fun appendTitleTo(showItems: Array<String>, title: String): Array<String> {
    val arr = ArrayList<String>()
    arr.add(title)
    arr.addAll(showItems)
    return arr.toTypedArray()
}

fun toJustText(items: Array<out Pair<String, Int?>>): Array<String> {
    val arr = ArrayList<String>()
    items.forEach { arr.add(it.first) }
    return arr.toTypedArray()
}

/*
 * Describes a purchased item by manufacturer, model, serial numbers, purchase date string and
 * Double price.
 */
package com.valberex.arch.data

data class Product(
    val manufacturer: String,
    val model: String,
    val serialNumber: String,
    val batterySerialNumber: String,
    val dateOfPurchase: String,
    val purchasePrice: Double
)

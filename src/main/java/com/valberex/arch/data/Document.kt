/*
 * Pairs a document id with an optional URL, and the id stays reassignable.
 */
package com.valberex.arch.data

data class Document(
        var id: Long,
        val url: String?
)

/*
 * Serializable value holding a total amount, a count and a period string.
 */
package com.example.myfirstapp.data

import kotlinx.serialization.Serializable

@Serializable
data class Summary(
    val totalAmount: Double,
    val count: Int,
    val period: String
)

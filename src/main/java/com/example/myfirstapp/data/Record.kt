package com.example.myfirstapp.data

import kotlinx.serialization.Serializable

/**
 * One expense; date is the time it was saved, in epoch milliseconds.
 */
@Serializable
data class Record(
    val date: Long,
    val note: String,
    val latitude: Double,
    val longitude: Double,
    val amount: Double
)

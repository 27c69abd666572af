/*
 * A JSON body that carries only a message string.
 */
package com.example.myfirstapp.data

import kotlinx.serialization.Serializable

@Serializable
data class SimpleResponse(
    val message: String
)

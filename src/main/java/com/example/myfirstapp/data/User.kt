/*
 * Serializable value holding a user's id, email and token as strings.
 */
package com.example.myfirstapp.data

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String,
    val email: String,
    val token: String
)

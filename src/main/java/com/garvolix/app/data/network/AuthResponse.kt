/*
 * Maps an authentication reply from JSON. Every field except success is nullable, so absent keys
 * read as null.
 */
package com.garvolix.app.data.network

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("expiry_date") val expiryDate: String? = null,
    @SerializedName("has_ptv_access") val hasPtvAccess: Boolean? = null
)

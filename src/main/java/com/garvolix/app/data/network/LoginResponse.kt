/*
 * Maps the reply from ApiService.login. message is nullable, while username, expiryDate and
 * hasPtvAccess have non-null types with declared defaults.
 */
package com.garvolix.app.data.network

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("username") val username: String = "",
    @SerializedName("expiry_date") val expiryDate: String = "",
    @SerializedName("has_ptv_access") val hasPtvAccess: Boolean = false
)

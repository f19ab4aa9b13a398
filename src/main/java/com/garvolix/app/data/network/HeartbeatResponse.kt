/*
 * Maps the heartbeat reply into a status string and a numeric time.
 */
package com.garvolix.app.data.network

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    @SerializedName("status") val status: String,
    @SerializedName("time") val time: Long
)

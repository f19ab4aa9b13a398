package com.garvolix.app.data.repository

import com.garvolix.app.data.network.ApiService
import com.garvolix.app.data.network.HeartbeatResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Repository for handling app heartbeat functionality.
 *
 * The heartbeat endpoint is used to:
 * - Keep the user session alive
 * - Detect if user needs to re-authenticate
 *
 * @param apiService The API service for network calls
 */
class HeartbeatRepository(
    private val apiService: ApiService
) {

    /**
     * Send heartbeat to keep session alive.
     *
     * @return Result with HeartbeatResponse or error
     */
    suspend fun sendHeartbeat(): Result<HeartbeatResponse> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.heartbeat()
            Result.success(response)
        } catch (e: HttpException) {
            when (e.code()) {
                // Both codes become a "Session expired" message, which isSessionTimeoutError
                // detects by text, so rewording it breaks that check.
                401, 403 -> {
                    println("❌ Heartbeat: Not authorized (${e.code()})")
                    Result.failure(Exception("Session expired. Please log in again."))
                }
                else -> {
                    println("❌ Heartbeat: HTTP ${e.code()}")
                    Result.failure(Exception("Heartbeat failed: ${e.message()}"))
                }
            }
        } catch (e: Exception) {
            println("❌ Heartbeat: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * Start periodic heartbeat.
     * Sends a heartbeat, then waits the given interval, repeatedly.
     *
     * @param intervalMillis Interval between heartbeats in milliseconds (default: 5 minutes)
     * @return Flow that emits heartbeat results
     */
    fun startHeartbeat(
        intervalMillis: Long = 5 * 60 * 1000L // 5 minutes
    ): Flow<Result<HeartbeatResponse>> = flow {
        // The first heartbeat is sent at once. The loop never ends by itself and stops only when
        // the collector cancels, with delay as the suspension point. intervalMillis is not checked
        // with isValidInterval here.
        while (true) {
            val result = sendHeartbeat()
            emit(result)
            delay(intervalMillis)
        }
    }

    /**
     * Check if heartbeat response indicates active session.
     *
     * @param response The heartbeat response
     * @return true if session is active
     */
    fun isSessionActive(response: HeartbeatResponse): Boolean {
        return response.status.equals("ok", ignoreCase = true)
    }

    /**
     * Check if heartbeat error indicates session timeout.
     *
     * @param error The error from heartbeat
     * @return true if session has expired
     */
    fun isSessionTimeoutError(error: Throwable): Boolean {
        // Decides by lowercased message text only; a null message yields false.
        val message = error.message?.lowercase() ?: ""
        return message.contains("403") ||
               message.contains("401") ||
               message.contains("not authorized") ||
               message.contains("unauthorized") ||
               message.contains("session expired")
    }

    /**
     * Get recommended heartbeat interval.
     *
     * @return Interval in milliseconds
     */
    fun getRecommendedInterval(): Long {
        // 5 minutes
        return 5 * 60 * 1000L
    }

    /**
     * Get minimum heartbeat interval allowed.
     *
     * @return Minimum interval in milliseconds
     */
    fun getMinimumInterval(): Long {
        // Minimum 1 minute
        return 60 * 1000L
    }

    /**
     * Validate heartbeat interval.
     *
     * @param intervalMillis The interval to validate
     * @return true if interval is valid
     */
    fun isValidInterval(intervalMillis: Long): Boolean {
        // Both bounds are inclusive: 60,000 to 1,800,000 ms (1 to 30 minutes). The 300,000 ms
        // default lies inside.
        return intervalMillis >= getMinimumInterval() && intervalMillis <= 30 * 60 * 1000L
    }
}

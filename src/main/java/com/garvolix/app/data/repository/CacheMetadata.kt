package com.garvolix.app.data.repository

import java.util.concurrent.TimeUnit

data class CacheMetadata(
    val lastUpdated: Long = System.currentTimeMillis(),
    val expiryMillis: Long
) {
    /**
     * These are mutable; metadata built earlier keeps the expiryMillis it was given.
     */
    companion object {
        // Tiered expiry times
        var CHANNEL_EXPIRY = TimeUnit.MINUTES.toMillis(60) // 60 mins
        var VOD_EXPIRY = TimeUnit.HOURS.toMillis(12)       // 12 hours
        var EPG_EXPIRY = TimeUnit.HOURS.toMillis(24)       // 24 hours
    }
    
    /**
     * Get age of cached data in minutes
     */
    fun getAgeMinutes(): Long {
        val ageMillis = System.currentTimeMillis() - lastUpdated
        return TimeUnit.MILLISECONDS.toMinutes(ageMillis)
    }
    
    /**
     * Get time until expiry in minutes
     */
    fun getTimeUntilExpiryMinutes(): Long {
        val elapsed = System.currentTimeMillis() - lastUpdated
        val timeRemaining = expiryMillis - elapsed
        // Minutes truncate, so 30 seconds remaining already reads as 0; past expiry it stays 0.
        return TimeUnit.MILLISECONDS.toMinutes(timeRemaining).coerceAtLeast(0)
    }
    
    /**
     * Check if cache is expired
     */
    fun isExpired(): Boolean {
        val elapsed = System.currentTimeMillis() - lastUpdated
        // Counts as expired exactly at the boundary.
        return elapsed >= expiryMillis
    }
}

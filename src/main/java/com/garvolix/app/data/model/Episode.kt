package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Episode model for series (TV shows)
 */
data class Episode(
    @SerializedName("episode")
    val episode: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("video")
    val video: String,

    @SerializedName("poster")
    val poster: String? = null,

    @SerializedName("info")
    val info: VodInfo? = null, // Optional rich info like VOD

    // Direct metadata fields (preferred over info)
    @SerializedName("plot")
    val plot: String? = null,
    @SerializedName("duration")
    val duration: Int? = null, // Duration in seconds
    @SerializedName("releaseDate")
    val releaseDate: String? = null,
    @SerializedName("rating")
    val rating: String? = null
) {
    /**
     * Get effective plot from direct field or info object
     */
    val effectivePlot: String? get() = plot ?: info?.plot

    /**
     * Get effective duration in seconds
     */
    val effectiveDuration: Int get() = duration ?: info?.duration ?: 0

    /**
     * Get effective rating
     */
    val effectiveRating: String? get() = rating ?: info?.rating

    /**
     * Get formatted duration string
     */
    val formattedDuration: String get() {
        // Example: 5400 s gives "1h 30m", 3600 gives "1h", and 45 gives "45s".
        val dur = effectiveDuration
        // Zero means neither the direct field nor info supplied a duration.
        if (dur == 0) return ""
        val hours = dur / 3600
        val minutes = (dur % 3600) / 60
        return when {
            hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
            hours > 0 -> "${hours}h"
            minutes > 0 -> "${minutes}m"
            else -> "${dur}s"
        }
    }
    
    /**
     * Check if episode has metadata
     */
    fun hasMetadata(): Boolean = info != null || plot != null || duration != null

    /**
     * Get the effective poster URL
     * Prefers top-level poster, falls back to info.poster
     */
    fun getEffectivePosterUrl(): String? {
        // The top-level value wins even when info also has one. The result is null only when both
        // are missing.
        return this.poster ?: this.info?.poster
    }

    /**
     * Get effective release date from top-level field or info
     */
    fun getEffectiveReleaseDate(): String? {
        // The top-level field wins over info.
        return releaseDate ?: info?.releaseDate
    }

    /**
     * Generate a display title for the episode
     * Format: "1 - Episode Name"
     */
    val displayTitle: String
        get() = "$episode - $name"

    /**
     * Generate a short episode title
     * Format: "E1"
     */
    fun getShortTitle(): String {
        return "E$episode"
    }

    /**
     * Get a secure poster URL by rewriting the media server's HTTP port-8096 URLs to HTTPS
     */
    fun getSecurePosterUrl(): String? {
        // Uses the effective poster, so the fallback to info applies before the rewrite.
        val posterUrl = getEffectivePosterUrl()
        // Only that exact prefix is rewritten. Other hosts, ports or schemes are returned
        // unchanged, and a null poster gives null.
        return posterUrl?.replace("http://media.example:8096/", "https://media.example/")
    }
}

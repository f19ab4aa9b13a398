package com.garvolix.app.data.model

/**
 * Stores a user's playback position for resume functionality.
 *
 * @param contentId Unique identifier of the content
 * @param position Current playback position in milliseconds
 * @param duration Total duration in milliseconds
 * @param lastUpdated Timestamp when position was last saved
 */
data class PlaybackPosition(
    val contentId: String,
    val position: Long,
    val duration: Long,
    val lastUpdated: Long = System.currentTimeMillis()
) {
    /**
     * Returns the progress as a fraction (0.0 - 1.0)
     */
    val progress: Float
        get() = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f

    /**
     * Returns true if the content is near the end (>95% watched)
     */
    val isNearEnd: Boolean
        get() = progress > 0.95f

    /**
     * Returns true if this position was saved recently (within 7 days)
     */
    val isRecent: Boolean
        get() {
            // 7 days = 604,800,000 ms; the trailing 1000L makes the final product a Long.
            val sevenDaysMs = 7 * 24 * 60 * 60 * 1000L
            // Strict comparison: a position exactly seven days old is not recent. A lastUpdated in
            // the future gives a negative gap and counts as recent.
            return System.currentTimeMillis() - lastUpdated < sevenDaysMs
        }
}

package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Represents a single EPG (Electronic Program Guide) program/programme
 *
 * XMLTV timestamps start with the format: YYYYMMDDHHmmss
 */
data class EpgProgram(
    /** Program start time in raw XMLTV format (yyyyMMddHHmmss) */
    @SerializedName("start_time")
    val startTime: String,

    /** Program end time in raw XMLTV format (yyyyMMddHHmmss) */
    @SerializedName("end_time")
    val endTime: String,

    /** Program title */
    @SerializedName("title")
    val title: String,

    /** Program description */
    @SerializedName("description")
    val description: String = ""
) {
    companion object {
        // XMLTV timestamp format: YYYYMMDDHHmmss
        private const val EPG_DATE_FORMAT = "yyyyMMddHHmmss"

        /**
         * Parse an XMLTV timestamp into a Date object
         * A trailing timezone offset ("yyyyMMddHHmmss +HHMM") is applied, as toParsed does;
         * without one the time is read as UTC
         */
        fun parseEpgDate(dateStr: String): Date? {
            // Text shorter than the 14 digits the pattern needs is rejected before parsing.
            if (dateStr.length < 14) return null
            return try {
                // A new formatter on every call, because SimpleDateFormat is not thread-safe.
                val sdf = SimpleDateFormat(EPG_DATE_FORMAT, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing. Text after the digits that is no offset is ignored.
                val zoned = if (dateStr.length > 14) {
                    runCatching { SimpleDateFormat("$EPG_DATE_FORMAT Z", Locale.US).parse(dateStr) }.getOrNull()
                } else null
                zoned ?: sdf.parse(dateStr)
            } catch (e: Exception) {
                // Unparseable text gives null, which every caller treats as an unknown time.
                null
            }
        }
    }

    /**
     * Get the start time as a Date object
     */
    val startDate: Date? get() = parseEpgDate(startTime)

    /**
     * Get the end time as a Date object
     */
    val endDate: Date? get() = parseEpgDate(endTime)

    /**
     * Check if this program is currently airing
     * @param currentTime The current time to check against (defaults to now)
     * @return true if the program is currently airing
     */
    fun isAiringNow(currentTime: Date = Date()): Boolean {
        val start = startDate ?: return false
        val end = endDate ?: return false
        // The interval is half-open: the start instant counts as airing and the end instant does
        // not, so back-to-back programs never both air.
        return currentTime >= start && currentTime < end
    }

    /**
     * Check if this program has already ended
     * @param currentTime The current time to check against (defaults to now)
     * @return true if the program has ended
     */
    fun hasEnded(currentTime: Date = Date()): Boolean {
        // An unknown end time counts as not ended.
        val end = endDate ?: return false
        return currentTime >= end
    }

    /**
     * Check if this program is upcoming
     * @param currentTime The current time to check against (defaults to now)
     * @return true if the program hasn't started yet
     */
    fun isUpcoming(currentTime: Date = Date()): Boolean {
        val start = startDate ?: return false
        return currentTime < start
    }

    /**
     * Get the program duration in seconds
     */
    val durationSeconds: Long
        get() {
            val start = startDate ?: return 0
            val end = endDate ?: return 0
            // Integer division truncates, so 5999 ms gives 5 s. The result is negative when end
            // precedes start.
            return (end.time - start.time) / 1000
        }

    /**
     * Get the program duration in minutes
     */
    val durationMinutes: Long get() = durationSeconds / 60

    /**
     * Get formatted duration string (e.g., "1h 30m")
     */
    val formattedDuration: String
        get() {
            val totalMinutes = durationMinutes
            // Under one minute gives an empty string. Example: 90 minutes gives "1h 30m" and 120
            // gives "2h".
            if (totalMinutes == 0L) return ""
            val hours = totalMinutes / 60
            val minutes = totalMinutes % 60
            return when {
                hours > 0 && minutes > 0 -> "${hours}h ${minutes}m"
                hours > 0 -> "${hours}h"
                else -> "${minutes}m"
            }
        }

    /**
     * Get the progress percentage (0-100) if currently airing
     * @param currentTime The current time (defaults to now)
     * @return Progress percentage or 0 if not airing
     */
    fun getProgressPercentage(currentTime: Date = Date()): Int {
        // Outside the airing window this returns 0, even after the program has ended.
        if (!isAiringNow(currentTime)) return 0
        val start = startDate ?: return 0
        val end = endDate ?: return 0
        val total = end.time - start.time
        if (total == 0L) return 0
        val elapsed = currentTime.time - start.time
        // Example: 15 of 60 minutes elapsed gives 25. Float division keeps the fraction until the
        // final truncation.
        return ((elapsed.toFloat() / total.toFloat()) * 100).toInt().coerceIn(0, 100)
    }

    /**
     * Get formatted start time
     */
    fun getFormattedStartTime(format: String = "HH:mm"): String {
        val date = startDate ?: return ""
        // The parsed instant is formatted in the device time zone and locale, so times show as
        // local time.
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Get formatted end time
     */
    fun getFormattedEndTime(format: String = "HH:mm"): String {
        val date = endDate ?: return ""
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Get time range string (e.g., "12:00 - 13:30")
     */
    fun getTimeRange(): String {
        val start = getFormattedStartTime()
        val end = getFormattedEndTime()
        // Both ends must parse, otherwise this returns an empty string rather than half a range.
        return if (start.isNotEmpty() && end.isNotEmpty()) "$start - $end" else ""
    }

    /**
     * Validate that this EPG program has valid time data
     * @return true if program has valid start and end times
     */
    fun isValid(): Boolean {
        // Zero-length or reversed programs count as invalid.
        val start = startDate ?: return false
        val end = endDate ?: return false
        // End time should be after start time
        return end > start
    }
}

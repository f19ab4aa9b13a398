/*
 * Turns guide entries with text start and end times into ParsedEpgProgram values holding epoch
 * milliseconds; toParsed copies title and description as they are and sends both times through
 * parseEpgTime.
 */
package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class ParsedEpgProgram(
    @SerializedName("title")       val title: String?,
    @SerializedName("start_time")  val startTime: Long,   // Unix ms
    @SerializedName("end_time")    val endTime: Long,     // Unix ms
    @SerializedName("description") val description: String?,
)

private fun parseEpgTime(timeStr: String): Long {
    return try {
        // Needs fourteen digits for year to second, then a space and a numeric offset such as
        // +0100; an offset given in the text is used for that string in place of the UTC default.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        sdf.parse(timeStr)?.time ?: 0L
    } catch (e: Exception) {
        // Any string that does not parse becomes 0L, so a bad time looks the same as the epoch.
        0L
    }
}

fun EpgProgram.toParsed(): ParsedEpgProgram = ParsedEpgProgram(
    title       = this.title,
    startTime   = parseEpgTime(this.startTime),
    endTime     = parseEpgTime(this.endTime),
    description = this.description,
)

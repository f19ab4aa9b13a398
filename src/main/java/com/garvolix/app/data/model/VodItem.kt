/*
 * Describes a catalogue entry that Gson fills from JSON, tells movies from series, and derives a
 * per-item key. stableKey chooses a key scheme by lowercased provider and type. It uses
 * extractAuVideoId for AU links, and falls back to a sha256 hash of the combined fields. The key
 * is cached in a transient field, which Gson skips by default.
 */
package com.garvolix.app.data.model

import com.google.gson.annotations.SerializedName
import java.security.MessageDigest

data class VodItem(
    @SerializedName("name") val name: String,
    @SerializedName("category") val category: String = "",
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("provider") var provider: String = "AU",
    @SerializedName("type") val type: String? = null,
    @SerializedName("stream_id") val streamId: String? = null,
    @SerializedName("series_id") val seriesId: String? = null,
    @SerializedName("container") val container: String? = null,
    @SerializedName("added") val added: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("rating") val rating: String? = null,
    @SerializedName("tmdb") val tmdb: String? = null,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("video") val video: String? = null,
    @SerializedName("seasons") val seasons: List<Season>? = null,
    @SerializedName("info") val info: VodInfo? = null,
    @SerializedName("detailsLoaded") var detailsLoaded: Boolean = false
) {
    fun getBackdropUrl(): String? = info?.backdrop
    /**
     * Falls back to the poster in info only when the top-level poster is null, not when it is
     * blank.
     */
    fun getPosterUrl(): String? = poster ?: info?.poster

    fun isMovie(): Boolean {
        if (type != null) return type.equals("movie", ignoreCase = true)
        // An explicit type wins. Without one, no seasons, or a single season with zero or one
        // episode, counts as a movie.
        return seasons.isNullOrEmpty() || (seasons.size == 1 && seasons[0].episodes.size <= 1)
    }

    fun isSeries(): Boolean = !isMovie()

    // Cached result of stableKey(); not serialized.
    @Transient
    private var stableKeyCache: String? = null

    /**
     * Returns a stable, provider-safe key for this item.
     */
    fun stableKey(): String {
        // The cache is never reset, so setting provider after the first call leaves the earlier
        // key in place.
        stableKeyCache?.let { return it }
        val p = provider.lowercase()
        val t = type?.lowercase().orEmpty()

        fun computeKey(): String {
            if (p == "tv") {
                // A null or blank streamId falls back to the name, e.g. streamId null and name
                // "News" gives "tv|News".
                val id = streamId.orEmpty().ifBlank { name }
                return "tv|$id"
            }

            // UK series: key on seriesId, with tmdb appended when present
            if (p == "uk" && t == "series" && !seriesId.isNullOrBlank()) {
                // E.g. seriesId "12" with tmdb "99" gives "uk_series_seriesId_12_tmdb_99".
                val seriesKey = "uk_series_seriesId_$seriesId"
                return if (!tmdb.isNullOrBlank()) {
                    "${seriesKey}_tmdb_$tmdb"
                } else {
                    seriesKey
                }
            }

            // UK movie: key on streamId, with tmdb appended when present
            if (p == "uk" && t == "movie" && !streamId.isNullOrBlank()) {
                val movieKey = "uk_movie_streamId_$streamId"
                return if (!tmdb.isNullOrBlank()) {
                    "${movieKey}_tmdb_$tmdb"
                } else {
                    movieKey
                }
            }

            // Fallback to tmdb for UK if no streamId/seriesId
            if (p == "uk" && !tmdb.isNullOrBlank()) {
                // t may be empty, e.g. a null type with tmdb "99" gives "uk__tmdb_99".
                return "uk_${t}_tmdb_$tmdb"
            }

            // AU provider uses the id taken from the video URL
            if (p == "au" && !video.isNullOrBlank()) {
                val auKey = extractAuVideoId(video)
                // When no id can be taken from the URL, control falls through to the hashed
                // fallback.
                if (auKey != null) {
                    return "au_${t}_video_$auKey"
                }
            }

            val tmdbPart = tmdb ?: ""
            val streamPart = streamId ?: ""
            val seriesPart = seriesId ?: ""
            // Null fields become empty parts, and the name is trimmed and lowercased. So names
            // differing only in case or surrounding spaces give the same hash.
            val base = listOf(p, t, tmdbPart, streamPart, seriesPart, name.trim().lowercase()).joinToString("|")
            return "fallback_${sha256(base)}"
        }
        return computeKey().also { stableKeyCache = it }
    }

    private fun extractAuVideoId(url: String): String? {
        val afterVideos = url.substringAfter("/videos/", "")
        if (afterVideos.isNotEmpty()) {
            val key = afterVideos.substringBefore("/")
            if (key.isNotBlank()) return key
        }
        val lastSegment = url.trimEnd('/').substringAfterLast('/', "")
        return lastSegment.takeIf { it.isNotBlank() }
    }

    private fun sha256(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, 64 characters in all.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}

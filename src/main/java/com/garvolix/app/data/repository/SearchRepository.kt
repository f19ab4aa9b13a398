package com.garvolix.app.data.repository

import com.garvolix.app.data.model.SearchResult
import com.garvolix.app.data.model.groupByType
import com.garvolix.app.data.model.sortedByRelevance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

/**
 * Provides unified search across all content types:
 *   - Live channels (ChannelRepository)
 *   - Movies (VodRepository)
 *   - Series (VodRepository)
 *   - EPG programs (EpgRepository)
 *
 * The search runs all 4 layers in parallel and merges results sorted by relevance.
 *
 * Usage in ViewModels:
 *   val results = searchRepository.search("game of thrones")
 *   // → List<SearchResult> ordered by relevance
 */
class SearchRepository(
    private val channelRepository: ChannelRepository,
    private val vodRepository: VodRepository,
    private val epgRepository: EpgRepository,
) {

    // ── Configuration ─────────────────────────────────────────────────────────

    /** Minimum characters to trigger search (avoids single-letter spam) */
    val minQueryLength: Int
        get() = 3

    // ── Main search ───────────────────────────────────────────────────────────

    /**
     * Search all content types in parallel + return merged results.
     *
     * @param query         User search text (min 3 chars enforced)
     * @param hasPtvAccess  Hide PTV UK channels for non-premium
     * @return              List of SearchResult sorted by relevance
     */
    suspend fun search(
        query: String,
        hasPtvAccess: Boolean,
    ): Result<List<SearchResult>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        // The query is trimmed before the length check, so "  ab  " counts as 2 characters and
        // returns an empty success rather than a failure.
        if (!isValidQuery(query)) return@withContext Result.success(emptyList())

        // Under a supervisor a failed search does not fail the whole call: its error reaches the
        // catch below through await.
        supervisorScope {
            try {
                // Run all 4 searches in parallel
                val channelDeferred  = async { searchChannels(query, hasPtvAccess) }
                // Movies and series each make their own searchVod call with the same query; each keeps
                // only its kind (isMovie or isSeries).
                val movieDeferred    = async { searchMovies(query, hasPtvAccess) }
                val seriesDeferred   = async { searchSeries(query, hasPtvAccess) }
                val epgDeferred      = async { searchEpgPrograms(query, hasPtvAccess) }

                // This list order only sets the order before sorting. sortedByRelevance decides the
                // final order, and awaiting in sequence does not stop the four jobs from running in
                // parallel.
                val results = listOf(
                    channelDeferred.await(),
                    movieDeferred.await(),
                    seriesDeferred.await(),
                    epgDeferred.await(),
                ).flatten()

                // Sort by relevance
                Result.success(results.sortedByRelevance())

            } catch (e: Exception) {
                // Each per-type search catches its own exceptions and returns an empty list, but
                // throws an expired session on, and await hands it to this block.
                println("❌ Search: ${e.message}")
                // On auth error propagate; other errors return empty (graceful degradation)
                if (e.message?.contains("Session expired") == true)
                    // Only an exception whose message contains "Session expired" becomes a failure.
                    // Any other error becomes an empty success.
                    Result.failure(e)
                else
                    Result.success(emptyList())
            }
        }
    }

    // ── Individual type searches ──────────────────────────────────────────────

    /**
     * Channels: from ChannelRepository.
     * PTV UK channels are left out without PTV access.
     */
    private suspend fun searchChannels(query: String, hasPtvAccess: Boolean): List<SearchResult.ChannelResult> {
        return try {
            // A failed repository Result becomes an empty list below, except an expired session.
            val channels = channelRepository.searchChannels(query).getOrThrow()
            // Results are mapped first, then channels whose provider is "UK" are dropped unless
            // hasPtvAccess is true.
            channels
                .map { (ch, matchedText) -> SearchResult.ChannelResult(ch, matchedText, "name") }
                .filter { hasPtvAccess || it.channel.provider != "UK" }
        } catch (e: Exception) { if (e.message?.contains("Session expired") == true) throw e; emptyList() }
    }

    /**
     * EPG Programs: from EpgRepository.
     */
    private suspend fun searchEpgPrograms(query: String, hasPtvAccess: Boolean): List<SearchResult.EpgResult> {
        return try {
            // PTV filtering for programs is passed to the repository rather than done here.
            val programs = epgRepository.searchPrograms(query, hasPtvAccess).getOrThrow()
            programs.map { (channelId, prog) ->
                SearchResult.EpgResult(channelId, prog, null, "title")
            }
        } catch (e: Exception) { if (e.message?.contains("Session expired") == true) throw e; emptyList() }
    }

    /**
     * Movies: from VodRepository.
     */
    private suspend fun searchMovies(
        query: String, hasPtvAccess: Boolean, forceRefresh: Boolean = false
    ): List<SearchResult.MovieResult> {
        return try {
            val movies = vodRepository.searchVod(query, hasPtvAccess).getOrNull() ?: return emptyList()
            movies
                .filter { it.isMovie() }
                .map { vod -> SearchResult.MovieResult(vod, "name") }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Series: from VodRepository.
     */
    private suspend fun searchSeries(
        query: String, hasPtvAccess: Boolean, forceRefresh: Boolean = false
    ): List<SearchResult.SeriesResult> {
        return try {
            val series = vodRepository.searchVod(query, hasPtvAccess).getOrNull() ?: return emptyList()
            series
                .filter { it.isSeries() }
                .map { vod -> SearchResult.SeriesResult(vod, "name") }
        } catch (_: Exception) { emptyList() }
    }

    // ── Typed searches (single content type) ──────────────────────────────────

    /**
     * Search by type only — for "search within tab" patterns.
     * e.g., user is on Movies tab → search in movies only.
     */
    suspend fun searchByType(
        query: String,
        contentType: String,  // "movie", "series", "channel", "program", "epg"
        hasPtvAccess: Boolean,
    ): Result<List<SearchResult>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        if (!isValidQuery(query)) return@withContext Result.success(emptyList())

        try {
            // The explicit type argument lets each branch's more specific list widen to
            // List<SearchResult>.
            Result.success<List<SearchResult>>(
                when (contentType.lowercase()) {
                    "movie"    -> searchMovies(query, hasPtvAccess)
                    "series"   -> searchSeries(query, hasPtvAccess)
                    "channel"  -> searchChannels(query, hasPtvAccess)
                    "program", "epg" -> searchEpgPrograms(query, hasPtvAccess)
                    else       -> emptyList()
                }
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── Grouped search (for results screen) ──────────────────────────────────

    /**
     * Search and return results grouped by type.
     */
    suspend fun searchGrouped(
        query: String,
        hasPtvAccess: Boolean,
    ): Result<Map<String, List<SearchResult>>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        // search already handles short queries and errors. map changes only a success, so a
        // failure passes through unchanged.
        search(query, hasPtvAccess).map { results -> results.groupByType() }
    }

    // ── Quick search (channels + live only) ───────────────────────────────────

    /**
     * Fast search for live TV switching.
     * Only returns channels + currently-airing EPG programs.
     */
    suspend fun searchLiveOnly(
        query: String,
        hasPtvAccess: Boolean,
    ): Result<List<SearchResult>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        if (!isValidQuery(query)) return@withContext Result.success(emptyList())

        supervisorScope {
            try {
                val channelDeferred = async { searchChannels(query, hasPtvAccess) }
                // The live filter runs after the full EPG search, so every matching program is fetched
                // first.
                val liveEpgDeferred = async {
                    searchEpgPrograms(query, hasPtvAccess)
                        .filter { it.isLive }
                }
                // Channels come first, then live programs, with no relevance sort, unlike search.
                Result.success(channelDeferred.await() + liveEpgDeferred.await())
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    // ── Validation ────────────────────────────────────────────────────────────

    fun isValidQuery(query: String): Boolean =
        query.trim().length >= minQueryLength

    // ── Suggestions ──────────────────────────────────────────────────────────

    /**
     * Get search suggestions for autocomplete.
     * Returns up to 10 distinct titles of the results matching the partial query.
     */
    suspend fun getSuggestions(
        query: String,
        hasPtvAccess: Boolean,
    ): Result<List<String>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        try {
            // A 2-character query passes this check, but search still needs 3 trimmed characters,
            // so it yields an empty list.
            if (query.length < 2) return@withContext Result.success(emptyList())
            // Lightweight: search first and return title strings
            Result.success(
                search(query, hasPtvAccess)
                    .getOrNull()
                    ?.map { it.title }
                    ?.distinct()
                    ?.take(10)
                    ?: emptyList()
            )
        } catch (e: Exception) {
            // A failed search becomes an empty list via getOrNull, so session expiry is not
            // reported as a failure here.
            Result.failure(e)
        }
    }

    // ── Result counts ─────────────────────────────────────────────────────────

    /**
     * Get count of results per type.
     * e.g., "Movies (12)  Series (8)  Channels (5)  Programs (251)"
     */
    suspend fun getResultCounts(
        query: String,
        hasPtvAccess: Boolean,
    ): Result<Map<String, Int>> = kotlinx.coroutines.withContext(Dispatchers.IO) {
        // Counts are keyed by groupByType's keys. A too-short query gives an empty map.
        search(query, hasPtvAccess).map { results ->
            results.groupByType().mapValues { (_, list) -> list.size }
        }
    }
}

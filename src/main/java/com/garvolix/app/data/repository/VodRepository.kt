package com.garvolix.app.data.repository

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.garvolix.app.data.model.VodInfo
import com.garvolix.app.data.model.VodItem
import com.garvolix.app.data.network.ApiService
import com.garvolix.app.data.network.PtvDetailsResponse
import com.garvolix.app.data.network.StaticContentService
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class VodRepository(
    private val apiService: ApiService,
    private val staticService: StaticContentService
) {
    /**
     * Per-instance copy read by search and provider counts; a new instance sees nothing here until
     * it loads or cacheVodData runs.
     */
    private var cachedVodData: List<VodItem>? = null
    private val ptvDiskCache: PtvDetailsLocalCache by lazy { PtvDetailsLocalCache() }
    private val gson: Gson by lazy { Gson() }

    // De-dupe in-flight PTV detail fetches so concurrent requests share one call
    private val ptvInFlightMutex = Mutex()
    private val ptvInFlight: MutableMap<String, CompletableDeferred<Result<VodItem>>> = mutableMapOf()

    // Singleton-like shared data that outlives repository instances
    companion object {
        // Shared by every instance, so one instance's refresh or clear affects all the others.
        private var sharedVodData: List<VodItem>? = null
        private var vodCacheMetadata: CacheMetadata? = null
    }

    fun cacheVodData(vodItems: List<VodItem>) {
        // No cache metadata is set here, so this data still counts as expired and the next
        // getAllVodContent call refetches.
        sharedVodData = vodItems
        cachedVodData = vodItems
    }

    fun clearCache() {
        sharedVodData = null
        cachedVodData = null
        vodCacheMetadata = null
    }

    fun getVodCount(): Int = sharedVodData?.size ?: 0

    fun hasLoadedData(): Boolean = sharedVodData != null

    fun hasCachedData(): Boolean = sharedVodData != null

    /**
     * Counts cached items of the UK or AU provider.
     */
    fun getVodCountByProvider(isUkProvider: Boolean): Int {
        val provider = if (isUkProvider) "UK" else "AU"
        val count = cachedVodData?.count { it.provider == provider } ?: 0
        println("\uD83D\uDD0D VOD getVodCountByProvider($provider): $count")
        return count
    }

    /**
     * Optionally clears the persisted PTV cache.
     * Call this if you want a "force refresh" to also bypass LocalCache freshness.
     */
    suspend fun clearPtvDetailsDiskCache() {
        withContext(Dispatchers.IO) {
            ptvDiskCache.clearAll()
        }
    }

    /**
     * Optional periodic cleanup (for expired keys).
     */
    suspend fun cleanupExpiredPtvDetails() {
        withContext(Dispatchers.IO) {
            ptvDiskCache.cleanupExpired()
        }
    }

    /**
     * Gets movie categories
     */
    suspend fun getMovieCategories(hasPtvAccess: Boolean, forceRefresh: Boolean = false): Result<List<String>> {
        return getMovies(hasPtvAccess, forceRefresh).map { vodItems ->
            vodItems.map { it.category }.distinct()
        }
    }

    /**
     * Fetches movies (same as getAllVodContent but filtered)
     */
    suspend fun getMovies(hasPtvAccess: Boolean, forceRefresh: Boolean = false): Result<List<VodItem>> {
        return getAllVodContent(hasPtvAccess, forceRefresh).map { vodItems ->
            vodItems.filter { it.type.equals("movie", ignoreCase = true) }
        }
    }

    /**
     * Gets search results for VOD content
     */
    suspend fun searchVod(query: String, hasPtvAccess: Boolean): Result<List<VodItem>> {
        return withContext(Dispatchers.IO) {
            try {
                val allContent = cachedVodData ?: emptyList()

                // perform simple filtering ourselves
                val filteredResults = if (query.length < 3) {
                    emptyList<VodItem>()
                } else {
                    val q = query.lowercase()
                    allContent.filter {
                        "${it.name} ${it.category} ${it.info?.plot ?: ""}"
                            .lowercase()
                            .contains(q)
                    }
                }

                Result.success(filteredResults)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * Returns cached VOD data
     */
    fun getCachedVodData(): List<VodItem>? {
        return sharedVodData
    }

    /**
     * Fetches series (same as getAllVodContent but filtered)
     */
    suspend fun getSeries(hasPtvAccess: Boolean, forceRefresh: Boolean = false): Result<List<VodItem>> {
        return getAllVodContent(hasPtvAccess, forceRefresh).map { vodItems ->
            vodItems.filter { it.type.equals("series", ignoreCase = true) }
        }
    }

    suspend fun getAllVodContent(
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<List<VodItem>> = withContext(Dispatchers.IO) {
        try {
            // Serve the shared cache while it is still fresh; this instance's copy (read by search
            // and provider counts) takes it too
            if (!forceRefresh && !isVodCacheExpired() && sharedVodData != null) {
                cachedVodData = sharedVodData
                return@withContext Result.success(sharedVodData!!)
            }

            // A failed source is remembered: the load is then not marked fresh, and fails when
            // nothing arrived at all.
            var sourceError: Exception? = null

            // ---- AU
            val australianContent = try {
                // Each source catches its own errors and yields an empty list, so one failing
                // source never fails a load that other sources filled.
                staticService.getVodData().map { vod ->
                    val normalizedType = vod.type ?: when {
                        !vod.seasons.isNullOrEmpty() -> "series"
                        !vod.video.isNullOrBlank() -> "movie"
                        else -> null
                    }

                    vod.copy(
                        provider = "AU",
                        type = normalizedType
                    )
                }
            } catch (e: Exception) {
                sourceError = e
                emptyList()
            }

            // ---- PTV
            val ptvContent = if (!hasPtvAccess) {
                emptyList()
            } else {
                try {
                    val metadataItems = apiService.getPtvMetadata()
                    // Set provider to UK for all PTV items
                    metadataItems.onEach { it.provider = "UK" }
                } catch (e: Exception) {
                    sourceError = e
                    emptyList()
                }
            }

            // ---- POPULAR
            val popularContent = if (!hasPtvAccess) {
                emptyList()
            } else {
                try {
                    staticService.getPopularVod().map { vod ->
                        vod.copy(provider = vod.provider ?: "AU")
                    }
                } catch (e: Exception) {
                    sourceError = e
                    emptyList()
                }
            }

            // Combine all sources
            val allContent = ptvContent + australianContent + popularContent
            if (allContent.isEmpty() && sourceError != null) return@withContext Result.failure(sourceError!!)

            sharedVodData = allContent
            cachedVodData = allContent

            // mark cache fresh only when every source answered
            vodCacheMetadata = if (sourceError != null) null else CacheMetadata(
                System.currentTimeMillis(),
                CacheMetadata.VOD_EXPIRY
            )

            Result.success(allContent)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns whether VOD cache is expired
     */
    fun isVodCacheExpired(): Boolean {
        // With no metadata the cache counts as expired.
        return vodCacheMetadata?.isExpired() ?: true
    }

    /**
     * Gets VOD cache age in minutes
     */
    fun getVodCacheAgeMinutes(): Long {
        // Returns -1 when nothing has been loaded through getAllVodContent.
        return vodCacheMetadata?.getAgeMinutes() ?: -1L
    }

    // =========================================================
    // Do NOT mutate the VOD item; details are mapped into a new one.
    // =========================================================
    suspend fun fetchPtvDetails(movie: VodItem): Result<VodItem> = withContext(Dispatchers.IO) {
        if (movie.provider != "UK") {
            return@withContext Result.success(movie)
        }

        // Already enriched
        if (movie.detailsLoaded) {
            return@withContext Result.success(movie)
        }

        val type: String
        val id: String

        when {
            // streamId takes precedence, so an item carrying both ids is fetched as a movie.
            !movie.streamId.isNullOrBlank() -> {
                type = "movie"
                id = movie.streamId!!
            }
            !movie.seriesId.isNullOrBlank() -> {
                type = "series"
                id = movie.seriesId!!
            }
            else -> {
                return@withContext Result.failure(Exception("Cannot fetch details: missing streamId/seriesId"))
            }
        }

        val cacheKey = "$type|$id"
        var inFlight: CompletableDeferred<Result<VodItem>>? = null
        // Only the coroutine that creates the deferred fetches; any other caller for the same key
        // awaits that result.
        var isOwner = false
        // Waiters and the owner use the same key, such as "movie|123", so only one fetch per title
        // runs at a time.
        ptvInFlightMutex.withLock {
            val existing = ptvInFlight[cacheKey]
            if (existing != null) {
                inFlight = existing
            } else {
                inFlight = CompletableDeferred()
                ptvInFlight[cacheKey] = inFlight!!
                isOwner = true
            }
        }

        // If another coroutine is already fetching, await it
        if (!isOwner) {
            // The owner always completes this deferred, with a failure too, so waiters never hang.
            return@withContext inFlight!!.await()
        }

        val outcome: Result<VodItem> = try {
            // Cache check
            val raw = ptvDiskCache.getIfFresh(type, id)
            if (!raw.isNullOrBlank()) {
                val enriched = mapPtvRawJsonIntoVodItem(movie, raw)
                // Only treat as success if it actually produced an enriched item.
                if (enriched.detailsLoaded) {
                    Result.success(enriched)
                } else {
                    // Cache existed but was unusable/corrupt; fall through to network.
                    fetchStoreAndMapFromNetwork("VodRepository", movie, type, id, cacheKey)
                }
            } else {
                // network fetch, then store + map
                fetchStoreAndMapFromNetwork("VodRepository", movie, type, id, cacheKey)
            }
        } catch (ce: CancellationException) {
            // Cancellation becomes a failure result here, and that same result is handed to any
            // waiters.
            Result.failure(ce)
        } catch (e: HttpException) {
            // HTTP errors become short messages; 401 and 403 both read as "Not authorized".
            when (e.code()) {
                401, 403 -> Result.failure(Exception("Not authorized"))
                404 -> Result.failure(Exception("Movie details not found"))
                else -> Result.failure(Exception("Server error: ${e.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Always clear in-flight entry, even when cancelled while another holds the lock
            withContext(NonCancellable) {
                ptvInFlightMutex.withLock {
                    ptvInFlight.remove(cacheKey)
                }
            }
        }

        runCatching { inFlight!!.complete(outcome) }
        outcome
    }

    /**
     * Fetches from network, persists to LocalCache, then maps into a new VodItem.
     */
    private suspend fun fetchStoreAndMapFromNetwork(
        tag: String,
        movie: VodItem,
        type: String,
        id: String,
        cacheKey: String
    ): Result<VodItem> {
        val ptv = apiService.getPtvDetails(type, id)
        val g = getGson()

        // Persist the response as JSON
        val payloadJson = if (ptv == null) {
            // Literal JSON `null`
            g.toJson(JsonNull.INSTANCE)
        } else {
            g.toJson(ptv, PtvDetailsResponse::class.java)
        }

        ptvDiskCache.put(
            type,
            id,
            payloadJson
        )

        // In-memory mapping (no re-read from disk); an empty body is no details
        val enriched = mapPtvResponseIntoVodItem(movie, ptv ?: return Result.failure(Exception("Movie details not found")))

        return Result.success(enriched)
    }

    /**
     * Shared Gson instance.
     */
    private fun getGson(): Gson = gson

    /**
     * Parse cached JSON into PtvDetailsResponse -> map into a NEW VodItem.
     */
    private fun mapPtvRawJsonIntoVodItem(movie: VodItem, rawJson: String): VodItem {
        val g = getGson()
        val ptv = runCatching {
            g.fromJson(rawJson, PtvDetailsResponse::class.java)
        }.getOrNull()

        // Returning the input unchanged tells the caller the cache was unusable, because
        // detailsLoaded stays false.
        if (ptv == null) {
            // If cached data is corrupt, we still keep the current item (no change).
            return movie
        }

        return mapPtvResponseIntoVodItem(movie, ptv)
    }

    /**
     * Maps PtvDetailsResponse into a NEW VodItem (immutable-safe).
     * Sets detailsLoaded = true.
     */
    private fun mapPtvResponseIntoVodItem(movie: VodItem, ptv: PtvDetailsResponse): VodItem {
        val info = VodInfo(
            plot = ptv.plot,
            duration = ptv.duration,
            poster = movie.poster,
            backdrop = ptv.backdrop,
            genre = ptv.genre,
            releaseDate = ptv.releaseDate,
            director = ptv.director,
            cast = ptv.cast,
            rating = ptv.rating
        )

        return movie.copy(
            info = info,
            // Keep existing seasons if the response has none
            seasons = ptv.seasons ?: movie.seasons,
            video = ptv.video ?: movie.video,
            detailsLoaded = true
        )
    }
}

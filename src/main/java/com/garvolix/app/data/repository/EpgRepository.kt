package com.garvolix.app.data.repository

import com.garvolix.app.data.model.EpgProgram
import com.garvolix.app.data.model.ParsedEpgProgram
import com.garvolix.app.data.network.ApiService
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * EPG Repository - handles EPG data, logos, and program information
 * Integrates with API service and provides cached data access
 */
class EpgRepository(
    private val apiService: ApiService
) {
    
    // In-memory cache for EPG data
    private var cachedEpgData: Map<String, List<EpgProgram>>? = null
    private var cachedLogoData: Map<String, String>? = null

    // Shared cache for parsed EPG data
    companion object {
        /**
         * These companion fields are static, so every EpgRepository instance reads and writes the
         * same parsed data, logos and cache ages. The cachedEpgData and cachedLogoData fields
         * above are per instance.
         */
        private var sharedParsedEpgData: Map<String, List<ParsedEpgProgram>>? = null
        private var sharedEpgLogos: Map<String, String>? = null

        // Track cache ages
        private var epgCacheMetadata: CacheMetadata? = null
        private var logosCacheMetadata: CacheMetadata? = null
    }
    
    /**
     * Get all EPG data
     */
    suspend fun getEpgData(
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<Map<String, List<EpgProgram>>> = withContext(Dispatchers.IO) {
        return@withContext loadEpgData(forceRefresh, hasPtvAccess)
    }
    
    /**
     * Get EPG programs for specific channel
     */
    suspend fun getProgramsForChannel(
        tvgId: String,
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<List<EpgProgram>> = withContext(Dispatchers.IO) {
        // An unknown tvgId gives an empty list rather than a failure. Programs failing isValid are
        // removed here.
        return@withContext getEpgData(hasPtvAccess, forceRefresh).map { epgMap ->
            epgMap[tvgId]?.filter { it.isValid() } ?: emptyList()
        }
    }
    
    /**
     * Get current program for channel (right now)
     */
    suspend fun getCurrentProgram(
        tvgId: String,
        hasPtvAccess: Boolean,
        currentTime: Date = Date()
    ): Result<EpgProgram?> = withContext(Dispatchers.IO) {
        // This is always called without forceRefresh, so it takes the default of false.
        return@withContext getProgramsForChannel(tvgId, hasPtvAccess).map { programs ->
            programs.find { it.isAiringNow(currentTime) }
        }
    }
    
    /**
     * Get next program for channel
     */
    suspend fun getNextProgram(
        tvgId: String,
        hasPtvAccess: Boolean,
        currentTime: Date = Date()
    ): Result<EpgProgram?> = withContext(Dispatchers.IO) {
        // A null start date ranks as Long.MAX_VALUE, so such programs are chosen only when nothing
        // else is upcoming. The result is null when no program qualifies.
        return@withContext getProgramsForChannel(tvgId, hasPtvAccess).map { programs ->
            programs.filter { it.isUpcoming(currentTime) }
                .minByOrNull { it.startDate?.time ?: Long.MAX_VALUE }
        }
    }
    
    /**
     * Get programs for specific time range
     */
    suspend fun getProgramsInTimeRange(
        tvgId: String,
        startTime: Date,
        endTime: Date,
        hasPtvAccess: Boolean
    ): Result<List<EpgProgram>> = withContext(Dispatchers.IO) {
        return@withContext getProgramsForChannel(tvgId, hasPtvAccess).map { programs ->
            programs.filter { program ->
                val programStart = program.startDate
                val programEnd = program.endDate
                
                // This is a strict overlap test. With a range of 10:00–11:00, a program from 9:30
                // to 10:00 is excluded and one from 10:59 to 12:00 is included. Programs missing a
                // start or end date are always dropped.
                programStart?.before(endTime) == true && programEnd?.after(startTime) == true
            }
        }
    }
    
    /**
     * Get channel logos data
     */
    suspend fun getLogoMappings(
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<Map<String, String>> = withContext(Dispatchers.IO) {
        return@withContext loadLogoMappings(forceRefresh, hasPtvAccess)
    }
    
    /**
     * Get logo URL for specific channel
     */
    suspend fun getChannelLogo(
        tvgId: String,
        hasPtvAccess: Boolean
    ): Result<String?> = withContext(Dispatchers.IO) {
        return@withContext getLogoMappings(hasPtvAccess).map { logoMap ->
            logoMap[tvgId]
        }
    }
    
    /**
     * Check if EPG data is available for channel
     */
    suspend fun hasEpgData(tvgId: String, hasPtvAccess: Boolean): Result<Boolean> = withContext(Dispatchers.IO) {
        // This reads the unfiltered map, so a channel whose programs all fail isValid still counts
        // as having data.
        return@withContext getEpgData(hasPtvAccess).map { epgMap ->
            epgMap[tvgId]?.isNotEmpty() == true
        }
    }
    
    /**
     * Get channels with EPG data available
     */
    suspend fun getChannelsWithEpg(hasPtvAccess: Boolean): Result<List<String>> = withContext(Dispatchers.IO) {
        return@withContext getEpgData(hasPtvAccess).map { epgMap ->
            epgMap.keys.toSet().toList()
        }
    }
    
    /**
     * Search programs by title
     */
    suspend fun searchPrograms(
        query: String,
        hasPtvAccess: Boolean
    ): Result<List<EpgProgram>> = withContext(Dispatchers.IO) {
        return@withContext searchProgramsLoad(query, hasPtvAccess)
    }
    
    /**
     * Clear all cached data
     */
    fun clearCache() {
        // Nulling the companion fields also clears the shared cache for every other instance.
        cachedEpgData = null
        cachedLogoData = null
        sharedParsedEpgData = null
        sharedEpgLogos = null
        epgCacheMetadata = null
        logosCacheMetadata = null
    }

    /**
     * Check if EPG cache is expired (expired when no cache metadata exists)
     */
    fun isEpgCacheExpired(): Boolean {
        // Missing metadata counts as expired, including right after clearCache.
        return epgCacheMetadata?.isExpired() ?: true
    }

    /**
     * Check if logos cache is expired (expired when no cache metadata exists)
     */
    fun isLogosCacheExpired(): Boolean {
        return logosCacheMetadata?.isExpired() ?: true
    }
    
    /**
     * Get cache info - age in minutes, or -1 when nothing is cached
     */
    fun getEpgCacheAgeMinutes(): Long {
        // The value -1 marks that no metadata exists, as opposed to a fresh cache of age 0.
        return epgCacheMetadata?.getAgeMinutes() ?: -1L
    }

    /**
     * Check if instance cache has data
     */
    fun hasLoadedData(): Boolean {
        // An empty map counts as not loaded. Only the instance cache is checked, not the shared
        // one.
        return cachedEpgData != null && cachedEpgData?.isNotEmpty() == true
    }

    /**
     * Get EPG Statistics
     */
    suspend fun getEpgStats(hasPtvAccess: Boolean): Result<Map<String, Int>> = withContext(Dispatchers.IO) {
        return@withContext getEpgData(hasPtvAccess).map { epgMap ->
            val totalChannels = epgMap.size
            val totalPrograms = epgMap.values.sumOf { it.size }
            // This counts channels with at least one program airing at call time, not programs.
            val currentPrograms = epgMap.values.count { programs ->
                programs.any { it.isAiringNow() }
            }

            mapOf(
                "totalChannels" to totalChannels,
                "totalPrograms" to totalPrograms,
                "channelsWithCurrentProgram" to currentPrograms
            )
        }
    }

    // ============ Shared Cache Methods ============
    
    /**
     * Get cached parsed EPG data (shared across repository instances)
     */
    fun getParsedEpgData(): Map<String, List<ParsedEpgProgram>>? {
        return sharedParsedEpgData
    }
    
    /**
     * Get cached EPG logos (shared across repository instances)
     */
    fun getCachedEpgLogos(): Map<String, String>? {
        return sharedEpgLogos
    }
    
    /**
     * Cache parsed EPG data (shared across repository instances)
     */
    fun cacheParsedEpgData(data: Map<String, List<ParsedEpgProgram>>) {
        // This replaces the whole map for all instances. Nothing is merged.
        sharedParsedEpgData = data
    }
    
    /**
     * Cache EPG logos (shared across repository instances)
     */
    fun cacheEpgLogos(logos: Map<String, String>) {
        sharedEpgLogos = logos
    }

    /**
     * Get next program from cached data
     */
    fun getNextProgramCached(
        tvgId: String,
        currentTime: Date = Date()
    ): ParsedEpgProgram? {
        // This returns null when nothing is cached or the channel is absent. It never triggers a
        // load.
        val cachedData = getParsedEpgData() ?: return null
        val programs = cachedData[tvgId] ?: return null

        val currentTimeMs = currentTime.time
        // Only starts strictly after now count, so a program starting exactly at currentTime is
        // not "next". On equal start times, the first one in the list wins.
        return programs
            .asSequence()
            .filter { it.startTime > currentTimeMs }
            .minByOrNull { it.startTime }
    }

    /**
     * Get current program from cached data
     */
    fun getCurrentProgramCached(
        tvgId: String,
        currentTime: Date = Date()
    ): ParsedEpgProgram? {
        val cachedData = getParsedEpgData() ?: return null
        val programs = cachedData[tvgId] ?: return null

        val currentTimeMs = currentTime.time
        // The start is inclusive and the end is exclusive, so a program running 1000–2000 is not
        // current at 2000. Zero or negative timestamps are skipped. The first match in list order
        // wins, not the earliest.
        return programs.firstOrNull { program ->
            program.startTime > 0 && program.endTime > 0 &&
            program.startTime <= currentTimeMs && currentTimeMs < program.endTime
        }
    }

    /**
     * Load parsed EPG data directly
     * Returns a map of channel id to ParsedEpgProgram list
     */
    suspend fun getParsedEpgDataDirect(
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<Map<String, List<ParsedEpgProgram>>> = withContext(Dispatchers.IO) {
        return@withContext loadParsedEpgDataDirect(forceRefresh, hasPtvAccess)
    }

    private suspend fun loadEpgData(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, List<EpgProgram>>> {
        return try {
            // This cache has no expiry; only forceRefresh bypasses it.
            if (!forceRefresh && cachedEpgData != null) {
                return Result.success(cachedEpgData!!)
            }

            // A provider's failure only leaves its part empty; an auth error
            // aborts the whole load.
            var providerAuthError: Exception? = null

            // ── Australian EPG ──────────────────────────────────────────────
            val mapAu: Map<String, List<EpgProgram>> = try {
                apiService.getEpgData()
            } catch (e: HttpException) {
                when (e.code()) {
                    401, 403 -> {
                        providerAuthError = Exception("Session expired. Please log in again.")
                        println("❌ EPG AU: Not authorized (${e.code()})")
                    }
                    404 -> println("⚠️ EPG AU: Cache file not found (404)")
                    else -> println("❌ EPG AU: HTTP ${e.code()}")
                }
                emptyMap()
            } catch (e: Exception) {
                println("❌ EPG AU: ${e.message}")
                emptyMap()
            }
            // Checked before the UK request so that a rejected session never triggers a second
            // call.
            if (providerAuthError != null) return Result.failure(providerAuthError)

            // ── UK EPG (PTV) — only fetched for PTV subscribers ────────────
            val mapUk: Map<String, List<EpgProgram>> = if (!hasPtvAccess) {
                emptyMap()
            } else {
                try {
                    apiService.getEpgDataPtv()
                } catch (e: HttpException) {
                    when (e.code()) {
                        401, 403 -> {
                            providerAuthError = Exception("Session expired. Please log in again.")
                            println("❌ EPG UK: Not authorized (${e.code()})")
                        }
                        404 -> println("⚠️ EPG UK: Cache file not found (404)")
                        else -> println("❌ EPG UK: HTTP ${e.code()}")
                    }
                    emptyMap()
                } catch (e: Exception) {
                    println("❌ EPG UK: ${e.message}")
                    emptyMap()
                }
            }
            if (providerAuthError != null) return Result.failure(providerAuthError)

            // toMutableMap copies the map, so the merge below never changes mapAu.
            val combined = mapAu.toMutableMap()
            // UK entries overwrite AU entries with the same channel key, so the UK programme list
            // wins on a clash.
            for ((key, value) in mapUk) combined[key] = value

            // Partial results are cached too, so a provider that returned nothing stays empty
            // until a forceRefresh call.
            cachedEpgData = combined
            Result.success(combined)
        } catch (e: Exception) {
            println("❌ EPG: Critical error - ${e.message}")
            Result.failure(e)
        }
    }

    private suspend fun loadLogoMappings(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, String>> {
        return try {
            if (!forceRefresh && cachedLogoData != null) {
                return Result.success(cachedLogoData!!)
            }

            // Every error, including 401 and 403, is swallowed here, so a provider failure only
            // leaves its logos missing.
            val logosAu = try { apiService.getEpgLogos() } catch (_: Exception) { emptyMap() }
            val logosUk = if (!hasPtvAccess) emptyMap() else try { apiService.getEpgLogosPtv() } catch (_: Exception) { emptyMap() }

            val combined = logosAu.toMutableMap()
            for ((key, value) in logosUk) combined[key] = value

            cachedLogoData = combined
            Result.success(combined)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Direct EPG data parsing - uses pre-parsed JSON from server
     * 
     * OPTIMIZATION: Cache is checked BEFORE any heavy work is done.
     */
    private suspend fun loadParsedEpgDataDirect(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, List<ParsedEpgProgram>>> {
        return try {
            // OPTIMIZATION: Check shared cache FIRST before any heavy work
            if (!forceRefresh && !isEpgCacheExpired() && sharedParsedEpgData != null) {
                val ageMinutes = getEpgCacheAgeMinutes()
                return Result.success(sharedParsedEpgData!!)
            }

            // Any AU failure aborts the load; a UK failure other than an
            // auth error only leaves the UK part empty.
            var providerAuthError: Exception? = null

            // Cache expired or missing - load fresh data
            isEpgCacheExpired()

            // ── Australian parsed EPG ────────────────────────────────────────
            val mapAu: Map<String, List<ParsedEpgProgram>> = try {
                apiService.getParsedEpgData()
            } catch (e: HttpException) {
                when (e.code()) {
                    401, 403 -> {
                        providerAuthError = Exception("Session expired. Please log in again.")
                    }
                    // Inside the catch, return exits the whole function, so a 404 or any other
                    // non-auth HTTP code fails the load immediately.
                    404 -> return Result.failure(Exception("Pre-parsed EPG file not found"))
                    else -> return Result.failure(Exception("HTTP error ${e.code()}"))
                }
                // Reached only for 401 or 403, which is then turned into a failure just below.
                emptyMap()
            } catch (e: Exception) {
                return Result.failure(e)
            }
            if (providerAuthError != null) return Result.failure(providerAuthError)

            // ── UK parsed EPG (PTV) — only fetched for PTV subscribers ───────
            val mapUk: Map<String, List<ParsedEpgProgram>> = if (!hasPtvAccess) {
                emptyMap()
            } else {
                try {
                    apiService.getParsedEpgDataPtv()
                } catch (e: HttpException) {
                    when (e.code()) {
                        401, 403 -> {
                            providerAuthError = Exception("Session expired. Please log in again.")
                        }
                    }
                    // Any other UK error leaves the UK part empty and keeps the AU data.
                    emptyMap()
                } catch (e: Exception) {
                    emptyMap()
                }
            }
            if (providerAuthError != null) return Result.failure(providerAuthError)

            val combined = mapAu.toMutableMap()
            for ((key, value) in mapUk) combined[key] = value

            val channelCount = combined.size
            val programCount = combined.values.sumOf { it.size }

            sharedParsedEpgData = combined
            // Stored together with the data so that later calls can tell when the shared cache has
            // expired.
            epgCacheMetadata = CacheMetadata(
                System.currentTimeMillis(),
                CacheMetadata.EPG_EXPIRY
            )

            Result.success(combined)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}

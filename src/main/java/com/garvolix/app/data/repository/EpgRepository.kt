package com.garvolix.app.data.repository

import retrofit2.HttpException

/**
 * Merges AU and, for PTV subscribers, UK data, and keeps the merged result cached between calls.
 */
class EpgRepository {

    private val apiService = ApiClient.apiService

    suspend fun getEpgData(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, List<EpgProgram>>> {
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

    suspend fun getLogoMappings(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, String>> {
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
    suspend fun getParsedEpgDataDirect(forceRefresh: Boolean = false, hasPtvAccess: Boolean = false): Result<Map<String, List<ParsedEpgProgram>>> {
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

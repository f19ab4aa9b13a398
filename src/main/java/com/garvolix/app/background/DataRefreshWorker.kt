/*
 * Refreshes cached data from four sources: channels, movies, series and AmlstRepository's data. It
 * runs either as a WorkManager job or through a direct refreshData call. doWork moves to the IO
 * dispatcher and hands off to refreshData, which starts the four fetches at once and waits for all
 * of them. Every path, including a thrown exception, ends in Result.success, so WorkManager never
 * retries the job or marks it failed.
 */
package com.garvolix.app.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class DataRefreshWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        refreshData(applicationContext)
    }

    companion object {
        private const val TAG = "DataRefreshWorker"
        const val WORK_NAME = "data_refresh_work"
        const val KEY_HAS_PTV_ACCESS = "has_ptv_access"

        // Call this from anywhere in the app anytime refresh is needed
        suspend fun refreshData(context: Context): Result {
            return try {
                android.util.Log.d(TAG, "🔄 Refreshing all data...")

                // 1. Fetch all sources in parallel
                coroutineScope {
                    // Inside coroutineScope, an exception from any one fetch cancels the other
                    // three and is rethrown to the catch below.
                    val d1 = async { PlaylistRepository.fetchAndCacheAllChannels(context) }
                    val d2 = async { SiteRepository.fetchAndCacheMovies(context) }
                    val d3 = async { SiteRepository.fetchAndCacheSeries(context) }
                    val d4 = async { AmlstRepository.fetchAndCacheAll(context) }
                    d1.await(); d2.await(); d3.await(); d4.await()
                }

                android.util.Log.d(TAG, "✅ All data refreshed with cache fallback")
                Result.success()

            } catch (e: Exception) {
                android.util.Log.e(TAG, "❌ Refresh failed: ${e.message}")
                // Failures are still reported as success
                Result.success()
            }
        }
    }
}

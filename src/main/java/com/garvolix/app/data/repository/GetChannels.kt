package com.garvolix.app.data.repository

import android.util.Log
import com.garvolix.app.MainActivity
import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import prefetch.ChannelPrefetchAction

suspend fun ChannelRepository.getChannels(forceRefresh: Boolean = false): Result<List<Category<Channel>>> {
        return try {
            // The cache is served only when not forced, unexpired and non-null; an empty cached
            // list still counts as a hit.
            if (!forceRefresh && !isCacheExpired() && ChannelRepository.cachedCategories != null) {
                getCacheAgeMinutes()
                // Seed rawCategoriesFlow from the cache so it is never left empty.
                if (ChannelRepository._rawCategoriesFlow.value.isEmpty() && ChannelRepository.cachedCategories!!.isNotEmpty()) {
                    ChannelRepository._rawCategoriesFlow.value = ChannelRepository.cachedCategories!!
                }
                return Result.success(ChannelRepository.cachedCategories!!)
            }

            if (!forceRefresh) {
                getCacheAgeMinutes()
            }

            // Send the stored content version with the request, only while its content is cached.
            val channels = apiService.getChannels(ChannelRepository.storedEtag.takeIf { ChannelRepository.cachedCategories != null })

            // Compare the server content version (X-Content-Version) with the stored one.
            val serverVersion = ChannelRepository.lastServerVersion?.trim('"')

            // Quotes are stripped from both sides, so a quoted stored value matches a bare one; on
            // a match with a cache held the fetched list is dropped and the cache is returned.
            if (serverVersion != null && serverVersion == ChannelRepository.storedEtag?.trim('"') &&
                ChannelRepository.cachedCategories != null) {
                ChannelRepository.run { updateCacheTimestamp() }
                return Result.success(ChannelRepository.cachedCategories ?: emptyList())
            }

            if (serverVersion != null) {
                // Stored unquoted; it is sent as the version on the next request.
                ChannelRepository.storedEtag = serverVersion
            } else {
                Log.w("ChannelRepository", "⚠️ No X-Content-Version in response — server may not have version support deployed")
            }

            // A response that arrives after the activity handled a memory trim is discarded.
            val trimmed = (context as? MainActivity)?.isMemoryReleased == true
            // Checked before any cache write, so a discarded response leaves the cache, timestamp
            // and raw flow untouched.
            if (trimmed) {
                return Result.success(ChannelRepository.cachedCategories ?: emptyList())
            }

            ChannelRepository.cachedCategories = channels
            updateCacheTimestamp()

            // Keep the raw list (without favourites) for re-deriving categories.
            ChannelRepository._rawCategoriesFlow.value = channels

            val allChannels = mutableListOf<Channel>()
            channels.forEach { allChannels.addAll(it.items) }

            // Prefetch runs in the repository's own scope, so this call returns without waiting
            // for it.
            ChannelRepository.prefetchScope.launch {
                ChannelPrefetchAction(context.applicationContext, allChannels)
            }

            getTimeUntilExpiryMinutes()

            Result.success(channels)
        } catch (e: retrofit2.HttpException) {
            when (e.code()) {
                // A version is sent only while a cache is held, so a 304 answers with that cache.
                304 -> {
                    // Content unchanged on server — use the in-memory cache.
                    updateCacheTimestamp()
                    Result.success(ChannelRepository.cachedCategories ?: emptyList())
                }
                401, 403 -> Result.failure(Exception("Session expired. Please log in again."))
                else     -> Result.failure(Exception("Failed to load channels: ${e.message()}"))
            }
        } catch (e: UnknownHostException) {
            Result.failure(Exception("Network error. Check your connection."))
        } catch (e: SocketTimeoutException) {
            Result.failure(Exception("Request timed out. Try again."))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

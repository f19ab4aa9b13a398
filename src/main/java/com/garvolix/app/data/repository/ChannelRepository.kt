/*
 * Loads the channel playlist from the server and keeps the parsed categories in a process-wide
 * cache held in the companion object. Every lookup method calls getChannels, which either returns
 * the cached list or fetches, parses and caches a fresh one, and then filters or reshapes that
 * list. Cache freshness comes from an in-memory timestamp, or from a timestamp saved in shared
 * preferences when none is held in memory. Each newly loaded list is also pushed into a raw flow,
 * and a single combine started by initFavourites merges it with the favourite ids to publish
 * channelsFlow with a Favourites category at the front.
 */
package com.garvolix.app.data.repository

import android.app.ActivityManager
import android.content.Context
import com.garvolix.app.data.db.AppDatabase
import com.garvolix.app.data.db.FavouriteChannelDao
import com.garvolix.app.data.model.Category
import com.garvolix.app.data.model.Channel
import com.garvolix.app.data.network.ApiService
import favourites.favouriteKey
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

class ChannelRepository private constructor(
    private val context: Context,
    private val apiService: ApiService,
    favouriteChannelDao: FavouriteChannelDao
) {
    /**
     * Cache, flows and scopes live here, so all instances share one copy of them for the life of
     * the process.
     */
    companion object {
        /**
         * Name of the category built from favourites; lookups compare against it to leave that
         * category out.
         */
        const val FAVOURITES_CATEGORY_NAME = "\u2b50 Favourites"

        @Volatile
        private var instance: ChannelRepository? = null

        /**
         * Categories with their EPG data stripped; null means nothing has been loaded or the cache
         * was cleared.
         */
        private var cachedCategories: List<Category<Channel>>? = null
        private var cacheMetadata: CacheMetadata? = null
        /**
         * Holds the ETag header from the last successful playlist response, when the server sent
         * one.
         */
        var storedEtag: String? = null
        var lastServerVersion: String? = null

        /**
         * Ensures the combine below is started only once per process, however many times
         * initFavourites is called.
         */
        private var combineInitialised = false

        lateinit var favouritesRepository: FavouritesRepository
            private set

        /**
         * Published to the UI: the raw categories with the Favourites category prepended; it stays
         * empty until the combine first emits.
         */
        private val _channelsFlow = MutableStateFlow<List<Category<Channel>>>(emptyList())
        val channelsFlow: StateFlow<List<Category<Channel>>> = _channelsFlow.asStateFlow()

        /**
         * Parsed categories without the Favourites category; the combine in initFavourites listens
         * to it.
         */
        private val _rawCategoriesFlow =
            MutableStateFlow<List<Category<Channel>>>(emptyList())

        private val prefetchScope =
            CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * The favourites combine runs here on the main thread; SupervisorJob keeps one failing
         * child from cancelling the others.
         */
        private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

        fun getInstance(
            context: Context,
            apiService: ApiService,
            favouriteChannelDao: FavouriteChannelDao? = null
        ): ChannelRepository {
            // Double-checked locking: the unsynchronised read serves calls once the instance
            // exists, and the second check inside the lock stops two threads from each building
            // one.
            return instance ?: synchronized(this) {
                instance ?: run {
                    // A DAO passed by the caller wins; otherwise it comes from the AppDatabase
                    // singleton, and the call throws if that was never set up.
                    val dao = favouriteChannelDao
                        ?: (AppDatabase.INSTANCE
                            ?: throw IllegalStateException("AppDatabase not initialized. Call AppDatabase.init(applicationContext) in Application.onCreate()."))
                            .favouriteChannelDao()
                    // Keeps the application context, not the caller's, since the instance lives as
                    // long as the process.
                    ChannelRepository(context.applicationContext, apiService, dao).also { instance = it }
                }
            }
        }

        /**
         * Must run before the favourite methods, because it assigns the lateinit
         * favouritesRepository; the constructor's init block makes that call.
         */
        fun initFavourites(favouriteChannelDao: FavouriteChannelDao) {
            if (combineInitialised) {
                return
            }
            combineInitialised = true
            favouritesRepository = FavouritesRepository(favouriteChannelDao)

            // Combine live favourites updates and update UI automatically
            combine(
                _rawCategoriesFlow,
                favouritesRepository.favouriteIdsFlow
            ) { rawCategories, favouriteIds ->
                buildCategoriesWithFavourites(rawCategories, favouriteIds)
            }
                .onEach { updatedCategories ->

                    // push to UI
                    _channelsFlow.value = updatedCategories

                }
                .launchIn(repositoryScope)
        }

        /**
         * Prepends a Favourites category holding the favourited channels found in [rawCategories].
         */
        private fun buildCategoriesWithFavourites(
            rawCategories: List<Category<Channel>>,
            favouriteIds: Set<String>
        ): List<Category<Channel>> {
            // associateBy keeps the last channel when two share a favourite key, and favourite ids
            // with no loaded channel are dropped; for ids {a, b} with only a loaded, the
            // Favourites category holds one channel. The category is added even when it is empty.
            val channelsByKey = rawCategories.flatMap { it.items }.associateBy { it.favouriteKey() }
            val favourites = favouriteIds
                .mapNotNull { channelsByKey[it] }
                .sortedBy { it.chno }
            return listOf(Category(FAVOURITES_CATEGORY_NAME, favourites)) + rawCategories
        }
    }

    /**
     * Opened lazily, on the first timestamp read or write.
     */
    private val prefs by lazy {
        context.getSharedPreferences("channel_cache", Context.MODE_PRIVATE)
    }

    init {
        initFavourites(favouriteChannelDao)
    }

    /**
     * The shared field is read once into a local, so the cache check and the returned value always
     * refer to the same list.
     */
    suspend fun getChannels(forceRefresh: Boolean = false): Result<List<Category<Channel>>> {
        return withContext(Dispatchers.IO) {
            try {
                // A cache hit needs cached data, no forced refresh and an unexpired timestamp. The
                // shared field is read once, so a clear on another thread cannot empty it between.
                val cached = cachedCategories
                if (cached != null && !forceRefresh && !isCacheExpired()) {
                    return@withContext Result.success(cached)
                }

                // Clear cache before loading new data if force refresh
                if (forceRefresh) {
                    // Clearing before the network call means a fetch that fails after a forced
                    // refresh leaves nothing cached for later calls.
                    cachedCategories = null
                    cacheMetadata = null
                }

                // Load playlist from server
                val response = apiService.m3u()
                // Taken before parsing, so the cache age counts from the moment the response
                // arrived.
                val timestamp = System.currentTimeMillis()

                if (response.isSuccessful && response.body() != null) {
                    val content = response.body()!!.string()

                    // Store ETag for future checks
                    response.headers()["ETag"]?.let { etag ->
                        storedEtag = etag
                    }

                    val result = M3UParser.parseM3UContent(content, this@ChannelRepository)

                    result.onSuccess { categories ->

                        val cleanCategories = categories.map { category ->
                            val cleanedItems = category.items.map {
                                // The cached copy drops EPG programmes, so the memory cache holds
                                // channel data only.
                                it.copy(epgPrograms = null)
                            }

                            category.copy(items = cleanedItems)
                        }

                        cachedCategories = cleanCategories

                        cacheMetadata = CacheMetadata(timestamp, CacheMetadata.CHANNEL_EXPIRY)

                        // The flow gets the parsed categories with their EPG data intact, unlike
                        // the cached copy.
                        _rawCategoriesFlow.value = categories

                    }

                    result

                } else {
                    // A non-2xx status or an empty body becomes a failure carrying the HTTP code.
                    Result.failure(Exception("Server error: ${response.code()}"))
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates instead of turning into a
                // Result failure.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    suspend fun getChannelsByProvider(
        provider: String,
        forceRefresh: Boolean = false
    ): Result<List<Category<Channel>>> {
        return withContext(Dispatchers.IO) {
            // Provider matching ignores case, and categories with no matching channel are dropped,
            // so the result never holds an empty category.
            getChannels(forceRefresh).map { categories ->
                categories
                    .filter { it.categoryName != FAVOURITES_CATEGORY_NAME } // Skip Favourites
                    .mapNotNull { category ->
                        val filteredChannels = category.items.filter { it.provider.equals(provider, ignoreCase = true) }
                        if (filteredChannels.isNotEmpty()) {
                            Category(category.categoryName, filteredChannels)
                        } else {
                            null // Skip empty categories
                        }
                    }
            }
        }
    }

    suspend fun getUkChannels(forceRefresh: Boolean = false): Result<List<Category<Channel>>> {
        return getChannelsByProvider("UK", forceRefresh)
    }

    suspend fun getAuChannels(forceRefresh: Boolean = false): Result<List<Category<Channel>>> {
        return getChannelsByProvider("AU", forceRefresh)
    }

    suspend fun getAllChannels(forceRefresh: Boolean = false): Result<List<Channel>> {
        return withContext(Dispatchers.IO) {
            getChannels(forceRefresh).map { categories ->
                categories.flatMap { it.items }
            }
        }
    }

    suspend fun getChannelsByCategory(
        categoryName: String,
        forceRefresh: Boolean = false
    ): Result<List<Channel>> {
        return withContext(Dispatchers.IO) {
            // Returns the items of the first category whose name matches ignoring case, and an
            // empty list when none does.
            getChannels(forceRefresh).map { categories ->
                categories.find { it.categoryName.equals(categoryName, ignoreCase = true) }?.items ?: emptyList()
            }
        }
    }

    suspend fun getChannelByTvgId(tvgId: String): Result<Channel?> {
        return withContext(Dispatchers.IO) {
            // Uses the cache unless it has expired and returns the first channel with that tvg id,
            // or null.
            getAllChannels().map { channels ->
                channels.find { it.tvgId == tvgId }
            }
        }
    }

    suspend fun getChannelByNumber(channelNumber: Int): Result<Channel?> {
        return withContext(Dispatchers.IO) {
            getAllChannels().map { channels ->
                channels.find { it.chno == channelNumber }
            }
        }
    }

    suspend fun getCategoryNames(forceRefresh: Boolean = false): Result<List<String>> {
        return withContext(Dispatchers.IO) {
            // Names come back in plain String order, so capitalised names sort before lowercase
            // ones.
            getChannels(forceRefresh).map { categories ->
                categories
                    .map { it.categoryName }
                    .filter { it != FAVOURITES_CATEGORY_NAME } // Skip Favourites
                    .sorted()
            }
        }
    }

    suspend fun getChannelCount(forceRefresh: Boolean = false): Result<Int> {
        return withContext(Dispatchers.IO) {
            getAllChannels(forceRefresh).map { it.size }
        }
    }

    /**
     * Does not switch dispatcher itself; only the getChannels call at the end moves to IO.
     */
    suspend fun refreshIfExpiredSilent(forceRefresh: Boolean = false): Result<List<Category<Channel>>> {

        // With nothing cached yet (a fresh process keeps only the stored timestamp) it loads.
        if (!forceRefresh && !isCacheExpired() && cachedCategories != null) {
            return Result.success(cachedCategories ?: emptyList())
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo().also {
            am.getMemoryInfo(it)
        }
        // Converts bytes to MiB; with 400 MiB free and a cache present, the branch below is taken
        // instead of a reload.
        val availableMB = memInfo.availMem / 1048576
        // Low on memory: extend the current cache instead of reloading; with nothing cached it
        // loads all the same.
        if (availableMB < 500 && cachedCategories != null) {
            val currentTime = System.currentTimeMillis()
            // Only the in-memory timestamp moves forward, so the cache counts as fresh for another
            // full expiry period without any network call; the stored preference is left as it
            // was.
            cacheMetadata = CacheMetadata(currentTime, CacheMetadata.CHANNEL_EXPIRY)
            return Result.success(cachedCategories ?: emptyList())
        }

        return getChannels(forceRefresh = true)
    }

    suspend fun getChannelCountByProvider(forceRefresh: Boolean = false): Result<Map<String?, Int>> {
        return withContext(Dispatchers.IO) {
            getAllChannels(forceRefresh).map { channels ->
                channels.groupBy { it.provider }.mapValues { it.value.size }
            }
        }
    }

    fun clearCache() {
        cachedCategories = null
        cacheMetadata = null
        // Emptying the raw flow makes the combine publish a list holding only an empty Favourites
        // category.
        _rawCategoriesFlow.value = emptyList()
    }

    fun getCachedChannelCategories(): List<String> {
        // Reads only what is already cached and never loads; the result is empty when nothing is
        // cached.
        val categoryNames = cachedCategories?.map { it.categoryName }?.filter { it != FAVOURITES_CATEGORY_NAME }?.sorted()
            ?: emptyList()
        categoryNames.size
        return categoryNames
    }

    fun hasCachedData(): Boolean {
        return cachedCategories != null
    }

    /**
     * An empty cached list counts as cached data but not as loaded data.
     */
    fun hasLoadedData(): Boolean {
        return cachedCategories?.isNotEmpty() == true
    }

    fun isCacheExpired(): Boolean {
        // With nothing in memory, the saved timestamp is used; a zero timestamp, meaning none was
        // ever saved, counts as expired.
        val lastUpdated = cacheMetadata?.lastUpdated ?: prefs.getLong("channels_last_updated", 0L)
        if (lastUpdated == 0L) {
            return true
        }
        val age = System.currentTimeMillis() - lastUpdated
        val expired = age > CacheMetadata.CHANNEL_EXPIRY
        val ageMinutes = age / 60000
        return expired
    }

    fun getCacheAgeMinutes(): Long {
        val lastUpdated = cacheMetadata?.lastUpdated ?: prefs.getLong("channels_last_updated", 0L)
        if (lastUpdated == 0L) {
            return -1L
        }
        // Integer division rounds down, so an age of 150,000 ms reports 2 minutes; -1 means no
        // timestamp exists.
        return (System.currentTimeMillis() - lastUpdated) / 60000
    }

    fun getTimeUntilExpiryMinutes(): Long {
        val lastUpdated = cacheMetadata?.lastUpdated ?: prefs.getLong("channels_last_updated", 0L)
        if (lastUpdated == 0L) {
            return 0L
        }
        // Clamped at zero, so an expired cache reports 0 rather than a negative count.
        val minutes = (CacheMetadata.CHANNEL_EXPIRY + lastUpdated - System.currentTimeMillis()) / 60000
        return if (minutes < 0L) 0L else minutes
    }

    /**
     * Searches channel and category names together; returns each match with its category name.
     */
    suspend fun searchChannels(query: String): Result<List<Pair<Channel, String>>> {
        return withContext(Dispatchers.IO) {
            try {
                // The channel list is loaded, from cache or the network, before the length check,
                // and a failed load is treated as an empty list.
                val channels = getChannels().getOrNull() ?: emptyList()

                // Queries shorter than three characters always return an empty result.
                if (query.length < 3) {
                    return@withContext Result.success(emptyList())
                }

                val results = channels
                    .filter { specificChannel -> specificChannel.categoryName != FAVOURITES_CATEGORY_NAME }
                    .flatMap { categoryToFilter ->
                        categoryToFilter.items.mapNotNull { channelForStored ->
                            // Match against the channel name and the category name together
                            if ((channelForStored.name + " " + categoryToFilter.categoryName).lowercase()
                                    .contains(query.lowercase())
                            ) {
                                Pair(channelForStored, categoryToFilter.categoryName)
                            } else {
                                null // Don't include this channel
                            }
                        }
                    }
                Result.success(results)

            } catch (e: Exception) {
                e.message
                Result.failure(e)
            }
        }
    }

    /**
     * Stores the time both in memory and in preferences, so expiry checks still work after a
     * process restart; apply writes the preference in the background.
     */
    private fun updateCacheTimestamp(now: Long = System.currentTimeMillis()) {
        cacheMetadata = CacheMetadata(now, CacheMetadata.CHANNEL_EXPIRY)
        prefs.edit()
            .putLong("channels_last_updated", now)
            .apply()
    }

    /**********************************
     * FAVOURITES LOGIC STAY HERE
     *************************************/

    fun cacheChannelData(categories: List<Category<Channel>>) {
        // Lets a caller set the cache directly; the timestamp is refreshed and the raw flow
        // updated, which rebuilds channelsFlow through the combine.
        cachedCategories = categories
        updateCacheTimestamp()

        _rawCategoriesFlow.value = categories
        categories.size
        getTimeUntilExpiryMinutes()
        categories.size
    }

    suspend fun addFavourite(channel: Channel) {
        // Relies on initFavourites having already assigned favouritesRepository.
        favouritesRepository.addFavourite(channel)
    }

    suspend fun removeFavourite(channel: Channel) {
        favouritesRepository.removeFavourite(channel)
    }

    suspend fun isFavourite(channel: Channel): Boolean {
        return favouritesRepository.isFavourite(channel)
    }

    /**********************************
     * DRM ONLY FLOW
     *************************************/
    suspend fun getChannelsWithDrm(forceRefresh: Boolean = false): Result<List<Channel>> {
        return withContext(Dispatchers.IO) {
            // Keeps only the channels whose hasDrm() returns true.
            getAllChannels(forceRefresh).map { channels ->
                channels.filter { it.hasDrm() }
            }
        }
    }

    /************************************
     * MASTER PTV Channel Method
     ***********************************/
    suspend fun getFilteredChannels(
        hasPtvAccess: Boolean,
        forceRefresh: Boolean = false
    ): Result<List<Category<Channel>>> {

        return withContext(Dispatchers.IO) {

            val result = getChannels(forceRefresh)

            result.map { categories ->
                categories.mapNotNull { category ->

                    val filteredItems = if (hasPtvAccess) {
                        category.items
                    } else {
                        category.items.filter { !it.isPtv }
                    }

                    if (filteredItems.isEmpty()) null
                    else Category(category.categoryName, filteredItems)
                }
            }
        }
    }
}

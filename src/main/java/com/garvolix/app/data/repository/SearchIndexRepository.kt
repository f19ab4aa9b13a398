/*
 * Turns channels, EPG programs and VOD items into flat SearchIndexEntity rows and writes them to
 * the search index table through the DAO. The three build methods only map input to rows and touch
 * no storage. rebuildFullIndex gathers channels and VOD and joins channel, VOD and program rows.
 * It then clears the table and inserts them, all on the IO dispatcher. rebuildProgramRowsOnly
 * swaps out just the "program" rows, which are computed from the current time.
 * AppDatabase.INSTANCE must be set before this class is constructed.
 */
package com.garvolix.app.data.repository

import android.util.Log
import com.garvolix.app.data.db.AppDatabase
import com.garvolix.app.data.db.SearchIndexDao
import com.garvolix.app.data.db.SearchIndexEntity
import com.garvolix.app.data.model.Channel
import com.garvolix.app.data.model.VodItem
import com.garvolix.app.data.model.channelKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchIndexRepository{
    /**
     * Resolved once at construction: a null AppDatabase.INSTANCE throws IllegalStateException
     * here, so no instance exists without an initialized database.
     */
    private val dao: SearchIndexDao = (AppDatabase.INSTANCE
        ?: throw IllegalStateException(
            "AppDatabase not initialized. Call AppDatabase.init(applicationContext) in Application.onCreate()."
        )).searchIndexDao()

    /**
     * One row per channel, id "tv:" plus channelKey. Rows are weighted 100, against 110 for
     * programs, 90 movies, 80 series and 70 episodes.
     */
    fun buildChannelRows(channels: List<Channel>): List<SearchIndexEntity> {
        return channels.map { ch ->
            SearchIndexEntity(
                id        = "tv:${ch.channelKey()}",
                type      = "channel",
                title     = ch.name,
                subtitle  = ch.category,
                searchText= "${ch.name} ${ch.category}".lowercase(),
                channelKey= ch.channelKey(),
                weight    = 100
            )
        }
    }
    fun buildProgramRows(
        channels: List<Channel>,
        epgRepository: EpgRepository
    ): List<SearchIndexEntity> {
        val rows = mutableListOf<SearchIndexEntity>()
        // A null parse result counts as no EPG data, so every channel yields zero program rows.
        val epgData = epgRepository.getParsedEpgData() ?: emptyMap()
        val now = System.currentTimeMillis()

        for (ch in channels) {
            // Channels without a tvgId cannot be matched to EPG entries and are skipped.
            val tvgId = ch.tvgId ?: continue
            val progs = epgData[tvgId].orEmpty()

            // Currently airing program and the next one to start
            val current = progs.firstOrNull { it.startTime <= now && now < it.endTime }
            // Earliest program starting strictly after now. For example, with now = 1000 and
            // programs 900–1100, 1100–1200 and 1300–1400, current is 900–1100 and next is
            // 1100–1200.
            val next    = progs.asSequence()
                .filter { it.startTime > now }
                .minByOrNull { it.startTime }

            // At most two rows per channel. The start time in the id keeps the current and next
            // programs of one channel distinct.
            listOfNotNull(current, next).forEach { prog ->
                rows.add(SearchIndexEntity(
                    id        = "program:${ch.channelKey()}:${prog.startTime}",
                    type      = "program",
                    title     = prog.title ?: "",
                    subtitle  = ch.name,
                    searchText= "${prog.title ?: ""} ${ch.name}".lowercase(),
                    channelKey= ch.channelKey(),
                    extra     = prog.startTime.toString(),
                    weight    = 110
                ))
            }
        }
        return rows
    }
    /**
     * The movie and series checks are separate ifs, so an item for which both hold produces both
     * kinds of rows.
     */
    fun buildVodRows(vod: List<VodItem>): List<SearchIndexEntity> {
        val rows = mutableListOf<SearchIndexEntity>()

        for (item in vod) {
            if (item.isMovie()) {
                // Movie
                rows.add(SearchIndexEntity(
                    id        = "movie:${item.stableKey()}",
                    type      = "movie",
                    title     = item.name,
                    subtitle  = item.category,
                    searchText= "${item.name} ${item.category} movie".lowercase(),
                    channelKey= item.stableKey(),
                    weight    = 90
                ))
            }
            // Emits one series row, then one row per episode across all seasons. A null seasons
            // list gives only the series row.
            if (item.isSeries()) {
                // Series
                rows.add(SearchIndexEntity(
                    id        = "series:${item.stableKey()}",
                    type      = "series",
                    title     = item.name,
                    subtitle  = item.category,
                    searchText= "${item.name} ${item.category} series".lowercase(),
                    channelKey= item.stableKey(),
                    weight    = 80
                ))

                // Episodes
                item.seasons.orEmpty().forEach { season ->
                    season.episodes.forEach { ep ->
                        rows.add(SearchIndexEntity(
                            id        = "episode:${item.stableKey()}:${season.season}:${ep.episode}",
                            type      = "episode",
                            title     = ep.name ?: item.name,
                            subtitle  = item.name,
                            searchText= "${ep.name ?: ""} ${item.name} episode series".lowercase(),
                            channelKey= item.stableKey(),
                            extra     = "${season.season}:${ep.episode}",
                            weight    = 70
                        ))
                    }
                }
            }
        }
        return rows
    }

     /**
      * Returns the number of rows written. Cached VOD data is preferred, and
      * getAllVodContent(true) is called only when the cache is null.
      */
     suspend fun rebuildFullIndex(
        channelRepository: ChannelRepository,
        vodRepository: VodRepository,
        epgRepository: EpgRepository
    ): Int = withContext(Dispatchers.IO) {
        val rows = mutableListOf<SearchIndexEntity>()

        val channels = mutableListOf<Channel>().apply {
            // A failed channel fetch becomes an empty list, so the rebuild goes on without channel
            // or program rows.
            val cats = channelRepository.getChannels().getOrElse { emptyList() }
            for (c in cats) addAll(c.items)
        }

        val vod: List<VodItem> =
            vodRepository.getCachedVodData()
                ?: vodRepository.getAllVodContent(true).getOrElse { emptyList() }

        rows.addAll(buildChannelRows(channels))
        rows.addAll(buildVodRows(vod))
        rows.addAll(buildProgramRows(channels, epgRepository))

        // Clearing first drops every type of row before the new full set is inserted.
        dao.clear()
        dao.replaceAll(rows)

        Log.d("SearchIndex", "✅ Full index rebuilt: ${rows.size} rows")
        rows.size
    }


    /**
     * Channels are reloaded the same way as in the full rebuild. Returns the count of program rows
     * inserted.
     */
    suspend fun rebuildProgramRowsOnly(
        channelRepository: ChannelRepository,
        epgRepository: EpgRepository
    ): Int = withContext(Dispatchers.IO) {
        val channels = mutableListOf<Channel>().apply {
            val cats = channelRepository.getChannels().getOrElse { emptyList() }
            for (c in cats) addAll(c.items)
        }
        val programRows = buildProgramRows(channels, epgRepository)
        // Only rows of type "program" are deleted, so channel, movie, series and episode rows stay
        // as they are.
        dao.deleteByTypes(listOf("program"))
        dao.replaceAll(programRows)
        Log.d("SearchIndex", "✅ Program rows rebuilt: ${programRows.size} rows")
        programRows.size
    }
}

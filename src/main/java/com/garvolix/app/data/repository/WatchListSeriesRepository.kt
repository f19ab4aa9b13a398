/*
 * Wraps the watch-list DAO so callers can pass VodItem series, keying every stored row by the
 * item's stableKey and exposing the stored ids as a set that updates as the table changes.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.db.WatchListSeriesDao
import com.garvolix.app.data.model.VodItem
import com.garvolix.app.data.db.WatchListSeriesEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class WatchListSeriesRepository(private val dao: WatchListSeriesDao) {

    /** Reactive set of stableKeys for all watch-listed series. */
    val watchListIdsFlow: Flow<Set<String>> =
        dao.observeAll().map { list -> list.map { it.id }.toSet() }

    /**
     * Membership is decided by stableKey alone, so two items sharing a key but differing in name
     * count as the same series.
     */
    suspend fun isInWatchList(series: VodItem): Boolean = dao.findById(series.stableKey())

    suspend fun addToWatchList(series: VodItem) {
        dao.insert(WatchListSeriesEntity(id = series.stableKey(), name = series.name))
    }

    suspend fun removeFromWatchList(series: VodItem) {
        dao.delete(series.stableKey())
    }
}

/*
 * Keeps watch-listed movies in the DAO, keyed by VodItem.stableKey(). The repository exposes the
 * current set of ids as a Flow that re-emits whenever the stored list changes.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.db.WatchListMovieDao
import com.garvolix.app.data.db.WatchListMovieEntity
import com.garvolix.app.data.model.VodItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Watch list for VOD movies.
 */
class WatchListMoviesRepository(private val dao: WatchListMovieDao) {
    
    // Set of the IDs of all watch-listed movies
    val watchListIdsFlow: Flow<Set<String>> =
        dao.observeAll().map { list -> list.map { it.id }.toSet() }

    suspend fun addToWatchList(movie: VodItem) {
        // Only the key and name are stored. Upserting by stableKey means adding the same movie
        // twice leaves one entry.
        dao.upsert(
            WatchListMovieEntity(
                id = movie.stableKey(),
                name = movie.name
            )
        )
    }

    suspend fun removeFromWatchList(movie: VodItem) {
        dao.delete(movie.stableKey())
    }

    suspend fun isInWatchList(movie: VodItem): Boolean {
        // Looks up by the same stableKey used when adding.
        return dao.findById(movie.stableKey())
    }
}

/*
 * Stores favourite channels through the DAO, keyed by each channel's channelId. Reads come from a
 * live set of ids or a single lookup by id, and writes upsert or delete by that same id.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.db.FavouriteChannelEntity
import channels.channelId
import com.garvolix.app.data.db.FavouriteChannelDao
import com.garvolix.app.data.model.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Repository for managing favourite channels.
 * Provides reactive Flow-based access to favourite channel IDs.
 */
class FavouritesRepository(private val dao: FavouriteChannelDao) {

    /**
     * Each DAO emission becomes a set of ids, so duplicate rows collapse and order is lost.
     */
    val favouriteIdsFlow: Flow<Set<String>> =
        dao.observeAll().map { list ->
            list.map { it.id }.toSet()
        }

    suspend fun isFavourite(channel: Channel): Boolean {
        val id = channel.channelId
        return dao.findById(id)
    }

    suspend fun addFavourite(channel: Channel) {
        val id = channel.channelId
        // A null channel name is stored as an empty string.
        dao.upsert(
            FavouriteChannelEntity(
                id = id,
                name = channel.name.orEmpty()
            )
        )
    }

    suspend fun removeFavourite(channel: Channel) {
        val id = channel.channelId
        dao.delete(id)
    }
}

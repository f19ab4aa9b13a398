package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO for [FavouriteChannelEntity].
 */
@Dao
interface FavouriteChannelDao {

    /** Emits the full list of favourites, reactively. */
    @Query(DaoQueries.FAVOURITES_ORDERED_BY_ADDED_AT)
    fun getAllFavourites(): Flow<List<FavouriteChannelEntity>>

    /** Returns a single favourite by ID, or null if not found. */
    @Query(DaoQueries.FAVOURITE_BY_ID)
    suspend fun getFavouriteById(id: String): FavouriteChannelEntity?

    /** Returns the total number of favourites saved. */
    @Query(DaoQueries.FAVOURITES_COUNT)
    suspend fun getFavouriteCount(): Int

    /** Inserts a favourite, ignoring the operation if the ID already exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFavourite(entity: FavouriteChannelEntity)

    /** Deletes the favourite with the given [id]. */
    @Query(DaoQueries.DELETE_FAVOURITE_BY_ID)
    suspend fun deleteFavouriteById(id: String)

}

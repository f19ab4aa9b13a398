/*
 * Room DAO for the movie watch list, with a live list ordered by when items were added, single
 * lookups and a count.
 */
package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchListMovieDao {

    @Query(DaoQueries.MOVIES_ORDER_BY_ADDED_AT)
    fun getAllMovies(): Flow<List<WatchListMovieEntity>>

    @Query(DaoQueries.MOVIE_BY_ID)
    suspend fun getMovieById(id: String): WatchListMovieEntity?

    @Query(DaoQueries.MOVIES_COUNT)
    suspend fun getMovieCount(): Int

    /**
     * IGNORE leaves an existing row with the same key untouched, so adding a movie twice keeps the
     * first entry.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMovie(entity: WatchListMovieEntity)

    @Query(DaoQueries.DELETE_MOVIE_BY_ID)
    suspend fun deleteMovieById(id: String)


}

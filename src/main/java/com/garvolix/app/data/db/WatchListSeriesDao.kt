/*
 * Room DAO for the series watch list, with a live list ordered by when items were added, single
 * lookups and a count.
 */
package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchListSeriesDao {

    @Query(DaoQueries.SERIES_ORDER_BY_ADDED_AT)
    fun getAllSeries(): Flow<List<WatchListSeriesEntity>>

    @Query(DaoQueries.SERIES_BY_ID)
    suspend fun getSeriesById(id: String): WatchListSeriesEntity?

    @Query(DaoQueries.SERIES_COUNT)
    suspend fun getSeriesCount(): Int

    /**
     * IGNORE leaves an existing row with the same key untouched, so adding a series twice keeps
     * the first entry.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSeries(entity: WatchListSeriesEntity)

    @Query(DaoQueries.DELETE_SERIES_BY_ID)
    suspend fun deleteSeriesById(id: String)


}

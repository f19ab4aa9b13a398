/*
 * Room DAO for saved playback positions, which are read by a string key and deleted by that key or
 * by a numeric id.
 */
package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlaybackPositionDao {

    @Query(DaoQueries.PLAYBACK_BY_KEY)
    suspend fun getPositionByKey(key: String): PlaybackPositionEntity?

    @Query(DaoQueries.ALL_PLAYBACK)
    suspend fun getAllPositions(): List<PlaybackPositionEntity>

    /**
     * REPLACE deletes any row with a clashing key and writes the new one, so repeated saves update
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePosition(position: PlaybackPositionEntity)

    @Query(DaoQueries.DELETE_PLAYBACK_BY_KEY)
    suspend fun deletePositionByKey(key: String)

    @Query(DaoQueries.DELETE_PLAYBACK_BY_ID)
    suspend fun deletePositionById(id: Long)


}

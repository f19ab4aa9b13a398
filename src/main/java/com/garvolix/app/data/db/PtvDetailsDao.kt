/*
 * Room DAO for PTV detail rows, looked up by row id or by stream id plus provider.
 */
package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PtvDetailsDao {

    @Query(DaoQueries.PTV_BY_ID)
    suspend fun getById(id: Long): PtvDetailsEntity?

    @Query(DaoQueries.ALL_PTV)
    suspend fun getAll(): List<PtvDetailsEntity>

    /**
     * Returns null when no row matches; if several rows match, Room returns the first.
     */
    @Query(DaoQueries.PTV_BY_STREAM_AND_PROVIDER)
    suspend fun getByStreamAndProvider(streamId: String, provider: String): PtvDetailsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: PtvDetailsEntity)


}

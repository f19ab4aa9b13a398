/*
 * Room DAO over the search index, offering title search filtered by content type, keyword search
 * and bulk replacement.
 */
package com.garvolix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface SearchIndexDao {

    @Query(DaoQueries.SEARCH_BY_TITLE)
    suspend fun searchByTitle(
        query: String,
        contentType: String
    ): List<SearchIndexEntity>

    @Query(DaoQueries.SEARCH_BY_KEYWORD)
    suspend fun searchByKeyword(
        query: String
    ): List<SearchIndexEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SearchIndexEntity>)

    @Query(DaoQueries.DELETE_ALL_SEARCH_INDEX)
    suspend fun deleteAll()

    /** Replaces the whole index in a single transaction. */
    @Transaction
    suspend fun replaceAll(items: List<SearchIndexEntity>) {
        // Because the delete and insert run in one transaction, a failed insert rolls back the
        // delete and the old index stays intact.
        deleteAll()
        insertAll(items)
    }


}

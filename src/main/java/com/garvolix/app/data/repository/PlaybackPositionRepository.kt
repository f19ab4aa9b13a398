/*
 * Stores and reads per-content playback positions through the DAO, converting between the
 * PlaybackPosition model and PlaybackPositionEntity with private mappers, and prunes entries by
 * age.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.db.PlaybackPositionEntity
import com.garvolix.app.data.db.PlaybackPositionDao
import com.garvolix.app.data.model.PlaybackPosition

class PlaybackPositionRepository(private val dao: PlaybackPositionDao) {
    
    suspend fun savePosition(position: PlaybackPosition) {
        dao.upsert(position.toEntity())
    }
    
    suspend fun getPosition(contentId: String): PlaybackPosition? {
        return dao.getPosition(contentId)?.toModel()
    }
    
    suspend fun clearPosition(contentId: String) {
        dao.delete(contentId)
    }
    
    suspend fun clearAll() {
        dao.deleteAll()
    }
    
    suspend fun cleanupOldPositions(maxAgeDays: Int = 30) {
        // The 24L makes the product a Long, so the default 30 days gives 2,592,000,000 ms without
        // Int overflow; entries older than now minus that are deleted.
        val cutoffTime = System.currentTimeMillis() - (maxAgeDays * 24L * 60 * 60 * 1000)
        dao.deleteOlderThan(cutoffTime)
    }

    private fun PlaybackPosition.toEntity(): PlaybackPositionEntity {
        return PlaybackPositionEntity(contentId, position, duration, lastUpdated)
    }

    private fun PlaybackPositionEntity.toModel(): PlaybackPosition {
        return PlaybackPosition(contentId, position, duration, lastUpdated)
    }
}

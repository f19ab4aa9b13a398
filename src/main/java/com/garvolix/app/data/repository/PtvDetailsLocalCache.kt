/*
 * Caches raw JSON details keyed by type and id in the app database and treats entries as fresh for
 * 90 days after they were stored; reads return null for missing or stale rows, which stay in the
 * table until cleanupExpired removes them.
 */
package com.garvolix.app.data.repository

import com.garvolix.app.data.db.PtvDetailsEntity
import com.garvolix.app.data.db.AppDatabase
import com.garvolix.app.data.db.PtvDetailsDao

class PtvDetailsLocalCache {
    private val dao: PtvDetailsDao
    private val expiryMs: Long

    /**
     * Construction fails unless AppDatabase.INSTANCE was set beforehand.
     */
    init {
        val instance = AppDatabase.INSTANCE
        if (instance == null) {
            throw IllegalStateException("AppDatabase not initialized. Call AppDatabase.init(applicationContext) in Application.onCreate().")
        }
        dao = instance.ptvDetailsDao()
        expiryMs = 86400000L * 90 // 90 days
    }

    suspend fun getIfFresh(type: String, id: String): String? {
        val entity = dao.findByTypeAndId(type, id)
        // An entry exactly 90 days old, 7,776,000,000 ms, still counts as fresh because of <=.
        return if (entity != null && System.currentTimeMillis() - entity.cachedAt <= expiryMs) {
            entity.rawJson
        } else {
            null
        }
    }

    suspend fun put(type: String, id: String, rawJson: String) {
        val entity = PtvDetailsEntity(
            cachedAt = System.currentTimeMillis(),
            type = type,
            id = id,
            rawJson = rawJson
        )
        dao.insert(entity)
    }

    suspend fun cleanupExpired(): Int {
        val cutoffTime = System.currentTimeMillis() - expiryMs
        return dao.deleteOlderThan(cutoffTime)
    }

    suspend fun clearAll(): Int {
        return dao.deleteAll()
    }
}

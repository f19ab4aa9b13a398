/*
 * Room database declaration that exposes the DAOs, plus the schema migration objects as static
 * fields on the companion. INSTANCE is a volatile nullable field, so a database stored there by
 * one thread is visible to other threads that read it.
 */
package com.garvolix.app.data.db

import androidx.media3.extractor.f_2
import androidx.room.Database
import androidx.room.RoomDatabase
import storage.AppMigration

@Database
abstract class AppDatabase : RoomDatabase() {

    // ── DAO accessors — implementation provided by generated code ─────────────
    abstract fun playbackPositionDao(): PlaybackPositionDao
    abstract fun favouriteChannelDao(): FavouriteChannelDao
    abstract fun watchListMovieDao(): WatchListMovieDao
    abstract fun watchListSeriesDao(): WatchListSeriesDao
    abstract fun ptvDetailsDao(): PtvDetailsDao
    abstract fun searchIndexDao(): SearchIndexDao

    // ── Singleton and migrations ──────────────────────────────────────────────
    companion object {
        @Volatile
        @JvmField
        var INSTANCE: AppDatabase? = null

        @JvmField
        val MIGRATION_1_2 = f_2(11)

        /**
         * For each AppMigration, the first two arguments repeat the from and to versions in the
         * field name.
         */
        @JvmField
        val MIGRATION_2_3 = AppMigration(2, 3, 0)

        @JvmField
        val MIGRATION_3_4 = AppMigration(3, 4, 1)

        @JvmField
        val MIGRATION_4_5 = AppMigration(4, 5, 2)

        @JvmField
        val MIGRATION_5_6 = AppMigration(5, 6, 3)

        @JvmField
        val MIGRATION_6_7 = AppMigration(6, 7, 4)

        @JvmField
        val MIGRATION_7_8 = AppMigration(7, 8, 5)
    }
}

/*
 * Room's generated implementation of AppDatabase, which builds the SQLite open helper, registers
 * the six tables for change tracking and hands out one lazily created DAO per table. Every DAO
 * accessor uses the same double-checked locking on this database object, so each DAO is created at
 * most once per database instance and then reused by all threads.
 */
package com.garvolix.app.data.db;

import android.content.Context;

import androidx.appcompat.widget.o1_2;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is filled on first use by its accessor. The volatile modifier
  // lets threads that read the field outside the lock see a fully constructed instance.
  public volatile PtvDetailsDao_Impl _ptvDetailsDao;

  public volatile o1_2 _favouriteChannelDao;

  public volatile o1_2 _watchListMovieDao;

  public volatile o1_2 _watchListSeriesDao;

  public volatile PlaybackPositionDao_Impl _playbackPositionDao;

  public volatile o1_2 _searchIndexDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two hash strings are the schema identity values that RoomOpenHelper is given for
    // checking on open. Don't edit them by hand.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new n_2(this), "d56a879577a394d454e1852409500f8e", "d1b85ddc38307ea8821c5c07642400cf");
    final Context context = configuration.context;
    final String name = configuration.name;
    // Both false flags go to the Configuration constructor as useNoBackupDirectory and
    // allowDataLossOnRecovery. A null name from the configuration means an in-memory database.
    return configuration.sqliteOpenHelperFactory.create(new SupportSQLiteOpenHelper.Configuration(context, name, _openCallback, false, false));
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or database views exist, so both maps stay empty.
    final HashMap _shadowTablesMap = new HashMap<>(0);
    final HashMap _viewTables = new HashMap<>(0);
    // A write to any of these table names notifies observers, so each name must match its entity's
    // table exactly.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ptv_details", "favourite_channels", "watchlist_movies", "watchlist_series", "playback_positions", "search_index");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every DAO maps to an empty list, so no type converter instances are required when the
    // database is built.
    _typeConvertersMap.put(PtvDetailsDao.class, Collections.emptyList());
    _typeConvertersMap.put(FavouriteChannelDao.class, Collections.emptyList());
    _typeConvertersMap.put(WatchListMovieDao.class, Collections.emptyList());
    _typeConvertersMap.put(WatchListSeriesDao.class, Collections.emptyList());
    _typeConvertersMap.put(PlaybackPositionDao.class, Collections.emptyList());
    _typeConvertersMap.put(SearchIndexDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared. Schema upgrades therefore depend on
    // whatever the database builder supplies.
    final Set _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List getAutoMigrations(final Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public final PtvDetailsDao ptvDetailsDao() {
    // The fast path returns the cached DAO without taking the lock.
    if (_ptvDetailsDao != null) {
      return _ptvDetailsDao;
    } else {
      synchronized(this) {
        // The second check stops two threads that both saw null from each creating its own DAO.
        if(_ptvDetailsDao == null) {
          _ptvDetailsDao = new PtvDetailsDao_Impl(this);
        }
        return _ptvDetailsDao;
      }
    }
  }

  @Override
  public final FavouriteChannelDao favouriteChannelDao() {
    if (_favouriteChannelDao != null) {
      return _favouriteChannelDao;
    } else {
      synchronized(this) {
        if(_favouriteChannelDao == null) {
          // o1_2 backs several DAOs; the int selects which one
          _favouriteChannelDao = new o1_2(this, 16);
        }
        return _favouriteChannelDao;
      }
    }
  }

  @Override
  public final WatchListMovieDao watchListMovieDao() {
    if (_watchListMovieDao != null) {
      return _watchListMovieDao;
    } else {
      synchronized(this) {
        if(_watchListMovieDao == null) {
          // The same class is built here with a different selector than for the favourite channels
          // DAO.
          _watchListMovieDao = new o1_2(this, 18);
        }
        return _watchListMovieDao;
      }
    }
  }

  @Override
  public final WatchListSeriesDao watchListSeriesDao() {
    if (_watchListSeriesDao != null) {
      return _watchListSeriesDao;
    } else {
      synchronized(this) {
        if(_watchListSeriesDao == null) {
          _watchListSeriesDao = new o1_2(this, 19);
        }
        return _watchListSeriesDao;
      }
    }
  }

  @Override
  public final PlaybackPositionDao playbackPositionDao() {
    if (_playbackPositionDao != null) {
      return _playbackPositionDao;
    } else {
      synchronized(this) {
        if(_playbackPositionDao == null) {
          // Created once and shared by every caller of this accessor.
          _playbackPositionDao = new PlaybackPositionDao_Impl(this);
        }
        return _playbackPositionDao;
      }
    }
  }

  @Override
  public final SearchIndexDao searchIndexDao() {
    if (_searchIndexDao != null) {
      return _searchIndexDao;
    } else {
      synchronized(this) {
        if(_searchIndexDao == null) {
          // The selector 17 keeps this DAO distinct from the other instances of the same class.
          _searchIndexDao = new o1_2(this, 17);
        }
        return _searchIndexDao;
      }
    }
  }
}

/*
 * Implements the intruder database on top of Room's open-helper machinery. createOpenHelper
 * supplies a schema version 3 delegate that creates the intruders table and Room's master table.
 * The delegate drops the intruders table for destructive migrations, forwards lifecycle events to
 * registered callbacks, and checks that an existing intruders table matches the expected columns.
 * The invalidation tracker watches intruders. clearAllTables empties it off the main thread, and
 * intruderDao hands out one lazily built DAO shared by all callers.
 */
package com.valvitro.snoopdetector.RoomDB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.intruder.db.IntruderDao;
import app.intruder.db.IntruderDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IntruderRoomDatabase_Impl extends IntruderRoomDatabase {
  /**
   * Volatile so the unsynchronized first check in intruderDao sees a fully built DAO published by
   * another thread.
   */
  public volatile IntruderDao _intruderDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3; RoomOpenHelper calls these hooks to create, drop, migrate and validate the
    // schema when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column list and NOT NULL constraints here must match the expected TableInfo built in
        // onValidateSchema, or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `intruders` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email_failed` INTEGER NOT NULL, `formatted_date` TEXT, `time_stamp` INTEGER NOT NULL, `face_found` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `address` TEXT, `attempts` INTEGER NOT NULL, `email_sent` INTEGER NOT NULL, `cam_error` INTEGER NOT NULL, `cam_error_msg` TEXT, `end_time_stamp` INTEGER NOT NULL, `app_usage_info` TEXT, `app_usage_count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to RoomOpenHelper below, which
        // compares them on open to detect a changed schema; INSERT OR REPLACE on a fixed id keeps
        // a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7901bf57d837391ed0531c11255f5941')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped and each registered callback is
        // told so it can react before the schema is recreated.
        _db.execSQL("DROP TABLE IF EXISTS `intruders`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the invalidation tracker is set up and callbacks run, so
        // both work against this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step so triggers Room keeps for FTS tables don't interfere
        // with schema changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 15 matches the fifteen columns; uid is the only column with primary-key
        // position 1, and TEXT columns are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsIntruder = new HashMap<String, TableInfo.Column>(15);
        _columnsIntruder.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsIntruder.put("email_failed", new TableInfo.Column("email_failed", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("formatted_date", new TableInfo.Column("formatted_date", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("face_found", new TableInfo.Column("face_found", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsIntruder.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsIntruder.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("email_sent", new TableInfo.Column("email_sent", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("cam_error", new TableInfo.Column("cam_error", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("cam_error_msg", new TableInfo.Column("cam_error_msg", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("end_time_stamp", new TableInfo.Column("end_time_stamp", "INTEGER", true, 0, null, 1));
        _columnsIntruder.put("app_usage_info", new TableInfo.Column("app_usage_info", "TEXT", false, 0, null, 1));
        _columnsIntruder.put("app_usage_count", new TableInfo.Column("app_usage_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIntruder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIntruder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIntruder = new TableInfo("intruders", _columnsIntruder, _foreignKeysIntruder, _indicesIntruder);

        // columns, foreign keys and indices of the existing table
        final TableInfo _existingIntruder = TableInfo.read(_db, "intruders");
        // A mismatch yields a failed result carrying the expected and found table descriptions,
        // which RoomOpenHelper reports as an error instead of opening the database.
        if (! _infoIntruder.equals(_existingIntruder)) {
          return new RoomOpenHelper.ValidationResult(false, "intruders(com.valvitro.snoopdetector.RoomDB.Intruder).\n"
                  + " Expected:\n" + _infoIntruder + "\n"
                  + " Found:\n" + _existingIntruder);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7901bf57d837391ed0531c11255f5941", "f9c6b2c27743f82909a295425925ba7d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory builds the actual SQLite helper for the named database file,
    // with the Room callback attached.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; writes to intruders are what notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "intruders");
  }

  @Override
  public void clearAllTables() {
    // Asserts it is not on the main thread before the blocking delete and VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `intruders`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint runs after the transaction ends, and VACUUM runs only when no
      // transaction is open, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list, so no type converters are required for it.
    _typeConvertersMap.put(IntruderDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public IntruderDao intruderDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_intruderDao != null) {
      return _intruderDao;
    } else {
      synchronized(this) {
        if(_intruderDao == null) {
          _intruderDao = new IntruderDaoImpl(this);
        }
        return _intruderDao;
      }
    }
  }
}

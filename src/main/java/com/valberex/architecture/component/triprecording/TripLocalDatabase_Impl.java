/*
 * Room calls createOpenHelper and createInvalidationTracker while building the database, and the
 * delegate's callbacks then run as the file is created, opened, validated or migrated. onOpen
 * stores the connection and starts change tracking before the builder's own callbacks see it.
 * clearAllTables empties the table in a Room transaction so observers hear of it, then checkpoints
 * and compacts the file, and doaAccess hands every caller the same DaoAccess_Impl.
 */
package com.valberex.architecture.component.triprecording;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database with the one RecordedTrip table at schema version 1. The DAO is built lazily and
 * shared.
 */
public final class TripLocalDatabase_Impl extends TripLocalDatabase {
  /**
   * Volatile so that a thread taking the unlocked fast path in doaAccess sees a fully constructed
   * DaoAccess_Impl, not just a non-null reference.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and must match the @Database annotation; a file stored at
    // another version takes the helper's migration path instead of createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The per-point lists are JSON text written by RecordedTripConverters.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordedTrip` (`startTime` INTEGER NOT NULL, `polyline` TEXT, `duration` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `avgSpeed` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `energyConsumption` REAL NOT NULL, `times` TEXT, `socs` TEXT, `speeds` TEXT, `torques` TEXT, `cadences` TEXT, `powers` TEXT, `riderPowers` TEXT, PRIMARY KEY(`startTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps the schema identity in this table, and INSERT OR REPLACE on the fixed id
        // keeps one row; the hash must equal the identity hash passed to RoomOpenHelper below, or
        // Room refuses to open the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a69d94c305afc62660dec4f5a2c69d6c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `RecordedTrip`");
        // mCallbacks is null when the builder was given no callbacks, so each loop is guarded.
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
        // Set before the tracker starts, since the tracker and later queries work through this
        // connection.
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
        // Removes FTS content-sync triggers ahead of a migration; this schema declares no FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRecordedTrip = new HashMap<String, TableInfo.Column>(14);
        // Arguments are name, SQL type, not-null, primary key position and default; startTime is
        // the only key column (position 1), and every TEXT column is nullable to match the CREATE
        // statement.
        _columnsRecordedTrip.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("polyline", new TableInfo.Column("polyline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("distance", new TableInfo.Column("distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("avgSpeed", new TableInfo.Column("avgSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("maxSpeed", new TableInfo.Column("maxSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("energyConsumption", new TableInfo.Column("energyConsumption", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("times", new TableInfo.Column("times", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("socs", new TableInfo.Column("socs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("speeds", new TableInfo.Column("speeds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("torques", new TableInfo.Column("torques", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("cadences", new TableInfo.Column("cadences", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("powers", new TableInfo.Column("powers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordedTrip.put("riderPowers", new TableInfo.Column("riderPowers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordedTrip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordedTrip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordedTrip = new TableInfo("RecordedTrip", _columnsRecordedTrip, _foreignKeysRecordedTrip, _indicesRecordedTrip);
        // Reads the table as it exists in the file and compares columns, foreign keys and indices
        // with the expected shape; a failed result makes Room raise an error carrying both
        // descriptions.
        final TableInfo _existingRecordedTrip = TableInfo.read(_db, "RecordedTrip");
        if (!_infoRecordedTrip.equals(_existingRecordedTrip)) {
          return new RoomOpenHelper.ValidationResult(false, "RecordedTrip(com.valberex.architecture.component.triprecording.domain.RecordedTrip).\n"
                  + " Expected:\n" + _infoRecordedTrip + "\n"
                  + " Found:\n" + _existingRecordedTrip);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a69d94c305afc62660dec4f5a2c69d6c", "5d61c6d43a3672ca0262bc0d07ffae69");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so writes to RecordedTrip are the only changes the
    // tracker reports.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecordedTrip");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through RoomDatabase rather than the raw connection so the invalidation tracker
      // learns of the delete and notifies observers of RecordedTrip.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RecordedTrip`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction: the checkpoint moves write-ahead log pages into the main file,
      // and VACUUM is skipped while an outer transaction is open because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess doaAccess() {
    // Double-checked locking: the unlocked read serves most calls, and the second null check under
    // the lock stops two racing threads from each creating a DaoAccess_Impl.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}

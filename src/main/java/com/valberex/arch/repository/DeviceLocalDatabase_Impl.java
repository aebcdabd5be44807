/*
 * Ties the two device tables to Room's lifecycle. The open-helper delegate creates, validates and
 * drops the tables and passes each event on to registered callbacks. The DAO is made on first
 * request and then shared. The CREATE statements, the validation column lists and the column names
 * DeviceDao_Impl uses must all agree, since validation reports any mismatch when the database
 * opens.
 */
package com.valberex.arch.repository;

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
 * Room database with the Device and DeviceValue tables at schema version 1. The DAO is built lazily and shared.
 */
public final class DeviceLocalDatabase_Impl extends DeviceLocalDatabase {
  /**
   * volatile, so a DAO published inside the lock is seen fully built by threads that read it
   * without the lock.
   */
  private volatile DeviceDao _deviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version Room compares with the stored one. The first string passed after the
    // delegate must stay identical to the one written into room_master_table in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // serial is NOT NULL and the primary key, which is what lets the DAO's INSERT OR REPLACE
        // overwrite a device with the same serial; the other columns accept NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Device` (`name` TEXT, `friendlyName` TEXT, `serial` TEXT NOT NULL, `address` TEXT, PRIMARY KEY(`serial`))");
        // One row per deviceSerial. connectStatus is NOT NULL, matching the enum name the DAO
        // binds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceValue` (`deviceSerial` TEXT NOT NULL, `airPressureBar` REAL, `airPressurePsi` REAL, `temperature` REAL, `battery` REAL, `connectStatus` TEXT NOT NULL, PRIMARY KEY(`deviceSerial`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1e6f0c2a4d4e7f9c3b8a1d0e2f4a6c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping loses all stored devices and readings, and callbacks are then told of the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `Device`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceValue`");
        // mCallbacks may be null, so each loop over it is guarded.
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
        // Stored before the invalidation tracker is set up and before callbacks run, so both work
        // on the opened database.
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
        // Drops Room's full-text sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected Device layout. In each column, true/false is NOT NULL and the number is the
        // primary-key position: serial is (true, 1), a plain column (false, 0).
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(4);
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("friendlyName", new TableInfo.Column("friendlyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("serial", new TableInfo.Column("serial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDevice = new TableInfo("Device", _columnsDevice, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDevice = TableInfo.read(_db, "Device");
        // Any difference in a column's name, type, nullability or key position, or an extra or
        // missing column, gives an invalid result showing the expected and found layouts.
        if (!_infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "Device(com.valberex.arch.data.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceValue = new HashMap<String, TableInfo.Column>(6);
        _columnsDeviceValue.put("deviceSerial", new TableInfo.Column("deviceSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceValue.put("airPressureBar", new TableInfo.Column("airPressureBar", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceValue.put("airPressurePsi", new TableInfo.Column("airPressurePsi", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceValue.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceValue.put("battery", new TableInfo.Column("battery", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceValue.put("connectStatus", new TableInfo.Column("connectStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDeviceValue = new TableInfo("DeviceValue", _columnsDeviceValue, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDeviceValue = TableInfo.read(_db, "DeviceValue");
        if (!_infoDeviceValue.equals(_existingDeviceValue)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceValue(com.valberex.arch.data.DeviceValue).\n"
                  + " Expected:\n" + _infoDeviceValue + "\n"
                  + " Found:\n" + _existingDeviceValue);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1e6f0c2a4d4e7f9c3b8a1d0e2f4a6c", "0d9c8b7a6f5e4d3c2b1a0f9e8d7c6b5a");
    // Uses the database name and SQLite helper factory from Room's configuration, with the open
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to Device and DeviceValue raise invalidation notices; no shadow tables or views
    // need mapping.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Device","DeviceValue");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Device`");
      _db.execSQL("DELETE FROM `DeviceValue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the logged changes into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables is called within an outer
      // transaction, that transaction is still open here and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceDao doaAccess() {
    // The unlocked read serves later calls. Re-checking under the lock keeps two racing threads
    // from building two DAOs.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }
}

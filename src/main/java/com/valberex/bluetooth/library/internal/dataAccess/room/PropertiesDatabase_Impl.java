/*
 * Builds the SQLite side of PropertiesDatabase for Room: it creates, drops and checks eight entity
 * tables, opens the file through the configured helper factory, and hands out one shared
 * PropertiesDao_Impl. createOpenHelper wires a RoomOpenHelper delegate at schema version 5. The
 * helper calls createAllTables on a new file, onValidateSchema to compare the file with the
 * expected tables, and onOpen once the file is ready. onOpen stores the connection in mDatabase
 * and starts invalidation tracking. The same eight table names appear in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so all five must
 * change together with the entity classes and the version number.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PropertiesDatabase_Impl extends PropertiesDatabase {
  /**
   * Created lazily on first use. It is volatile so that the unlocked first check in propertiesDao
   * sees a fully built instance published by another thread.
   */
  private volatile PropertiesDao _propertiesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(5) sets the schema version. A file at another version goes through Room's
    // migrations, or through dropAllTables and createAllTables if destructive migration is
    // allowed. The two strings after the delegate are the identity and legacy hashes.
    // RoomOpenHelper compares them with the value stored in room_master_table and throws if
    // neither matches, so the first must equal the value written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // address is the only key column, so each address holds at most one module row. serial and
        // name may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTModuleImp` (`serial` TEXT, `name` TEXT, `address` TEXT NOT NULL, PRIMARY KEY(`address`))");
        // The composite key (moduleSerial, name) is what the DAO's get and REPLACE-insert methods
        // for this table rely on. multiplier, value and writeOnlyValue are NOT NULL, so a null
        // written into them fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTCharacteristicImp` (`moduleSerial` TEXT NOT NULL, `name` TEXT NOT NULL, `readInfo` TEXT, `writeInfo` TEXT, `unit` TEXT, `multiplier` REAL NOT NULL, `value` REAL NOT NULL, `availableStateImps` TEXT, `writeOnlyValue` INTEGER NOT NULL, PRIMARY KEY(`moduleSerial`, `name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTMetadataImp` (`moduleSerial` TEXT NOT NULL, `name` TEXT NOT NULL, `readInfo` TEXT, `writeInfo` TEXT, `unit` TEXT, `multiplier` REAL NOT NULL, `value` REAL NOT NULL, `writeOnlyValue` INTEGER NOT NULL, PRIMARY KEY(`moduleSerial`, `name`))");
        // Settings carry the widest row: besides the shared property columns, it adds UI type,
        // group, uniqueId and integer min, max, offset and default values. All four integers are
        // NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTSettingImp` (`moduleSerial` TEXT NOT NULL, `name` TEXT NOT NULL, `readInfo` TEXT, `writeInfo` TEXT, `unit` TEXT, `multiplier` REAL NOT NULL, `value` REAL NOT NULL, `uiType` TEXT, `groupId` TEXT, `minValue` INTEGER NOT NULL, `maxValue` INTEGER NOT NULL, `valueOffset` INTEGER NOT NULL, `uniqueId` TEXT, `defaultValue` INTEGER NOT NULL, `writeOnlyValue` INTEGER NOT NULL, PRIMARY KEY(`moduleSerial`, `name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTDiagnosticsImp` (`moduleSerial` TEXT NOT NULL, `name` TEXT NOT NULL, `readInfo` TEXT, `writeInfo` TEXT, `unit` TEXT, `multiplier` REAL NOT NULL, `value` REAL NOT NULL, `writeOnlyValue` INTEGER NOT NULL, PRIMARY KEY(`moduleSerial`, `name`))");
        // Holds one row per deviceSerial, with four nullable TEXT columns for diagnostics,
        // characteristics, metadata and settings.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CMBTConfigImp` (`diagnostics` TEXT, `characteristics` TEXT, `metadata` TEXT, `settings` TEXT, `deviceSerial` TEXT NOT NULL, PRIMARY KEY(`deviceSerial`))");
        // id is the only key, so deviceSerial may repeat. AUTOINCREMENT also stops SQLite from
        // handing out the id of a deleted frame again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ModuleFrame` (`deviceSerial` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `byteCount` INTEGER NOT NULL, `last` INTEGER NOT NULL)");
        // nrfBlVersion is the only nullable column here. Every other version and type field is NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceInfo` (`address` TEXT NOT NULL, `fmType` INTEGER NOT NULL, `vehicleType` INTEGER NOT NULL, `stmVersion` INTEGER NOT NULL, `btleVersion` INTEGER NOT NULL, `bleModule` INTEGER NOT NULL, `nrfBlVersion` INTEGER, `ext1Version` INTEGER NOT NULL, `ext2Version` INTEGER NOT NULL, PRIMARY KEY(`address`))");
        // room_master_table keeps a single fixed-id row. INSERT OR REPLACE rewrites it rather than
        // adding a second row, and RoomOpenHelper reads the hash from it when it checks identity
        // on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c89c848f040d433e653226f3e4ccac3d')");
      }

      // Used when the schema is rebuilt destructively. It drops the eight entity tables but leaves
      // room_master_table, whose row is rewritten by the createAllTables call that follows.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CMBTModuleImp`");
        _db.execSQL("DROP TABLE IF EXISTS `CMBTCharacteristicImp`");
        _db.execSQL("DROP TABLE IF EXISTS `CMBTMetadataImp`");
        _db.execSQL("DROP TABLE IF EXISTS `CMBTSettingImp`");
        _db.execSQL("DROP TABLE IF EXISTS `CMBTDiagnosticsImp`");
        _db.execSQL("DROP TABLE IF EXISTS `CMBTConfigImp`");
        _db.execSQL("DROP TABLE IF EXISTS `ModuleFrame`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceInfo`");
        // mCallbacks can be null when no callbacks are registered. The loop caches the size and
        // walks by index, calling each callback once in order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only for a freshly created file, after createAllTables has made the tables, so
      // callbacks can already write to them.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before internalInitInvalidationTracker so the tracker works on this
      // connection. User callbacks run last and so see a fully set up database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears Room's FTS sync triggers before migrations run. The schema here defines no FTS
      // tables, so this only matters if one is added.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because this schema has no FTS triggers or views to rebuild after migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn, builds the expected TableInfo and compares it with TableInfo.read
      // of the actual file. The first mismatch returns a failed result that names the entity class
      // and prints both shapes, so the check order decides which table is reported. Room then
      // refuses the database. Only when all eight match does the method reach the final success
      // result.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are: name, SQL type, notNull, position in the primary key (0 means not
        // part of it), and a null default. The map capacity equals the column count, 3 here.
        final HashMap<String, TableInfo.Column> _columnsCMBTModuleImp = new HashMap<String, TableInfo.Column>(3);
        _columnsCMBTModuleImp.put("serial", new TableInfo.Column("serial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTModuleImp.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTModuleImp.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected. A file that has extra ones would not equal this
        // description.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTModuleImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTModuleImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTModuleImp = new TableInfo("CMBTModuleImp", _columnsCMBTModuleImp, _foreignKeysCMBTModuleImp, _indicesCMBTModuleImp);
        final TableInfo _existingCMBTModuleImp = TableInfo.read(_db, "CMBTModuleImp");
        // Any difference in the name, columns, foreign keys or indices makes the schema invalid.
        if (!_infoCMBTModuleImp.equals(_existingCMBTModuleImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTModuleImp(com.valberex.bluetooth.library.internal.types.CMBTModuleImp).\n"
                  + " Expected:\n" + _infoCMBTModuleImp + "\n"
                  + " Found:\n" + _existingCMBTModuleImp);
        }
        // Key positions give the composite key. For example, moduleSerial at 1 and name at 2
        // describe PRIMARY KEY(moduleSerial, name) in that order, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCMBTCharacteristicImp = new HashMap<String, TableInfo.Column>(9);
        _columnsCMBTCharacteristicImp.put("moduleSerial", new TableInfo.Column("moduleSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("readInfo", new TableInfo.Column("readInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("writeInfo", new TableInfo.Column("writeInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("multiplier", new TableInfo.Column("multiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("availableStateImps", new TableInfo.Column("availableStateImps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTCharacteristicImp.put("writeOnlyValue", new TableInfo.Column("writeOnlyValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTCharacteristicImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTCharacteristicImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTCharacteristicImp = new TableInfo("CMBTCharacteristicImp", _columnsCMBTCharacteristicImp, _foreignKeysCMBTCharacteristicImp, _indicesCMBTCharacteristicImp);
        final TableInfo _existingCMBTCharacteristicImp = TableInfo.read(_db, "CMBTCharacteristicImp");
        if (!_infoCMBTCharacteristicImp.equals(_existingCMBTCharacteristicImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTCharacteristicImp(com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp).\n"
                  + " Expected:\n" + _infoCMBTCharacteristicImp + "\n"
                  + " Found:\n" + _existingCMBTCharacteristicImp);
        }
        final HashMap<String, TableInfo.Column> _columnsCMBTMetadataImp = new HashMap<String, TableInfo.Column>(8);
        _columnsCMBTMetadataImp.put("moduleSerial", new TableInfo.Column("moduleSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("readInfo", new TableInfo.Column("readInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("writeInfo", new TableInfo.Column("writeInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("multiplier", new TableInfo.Column("multiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTMetadataImp.put("writeOnlyValue", new TableInfo.Column("writeOnlyValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTMetadataImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTMetadataImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTMetadataImp = new TableInfo("CMBTMetadataImp", _columnsCMBTMetadataImp, _foreignKeysCMBTMetadataImp, _indicesCMBTMetadataImp);
        final TableInfo _existingCMBTMetadataImp = TableInfo.read(_db, "CMBTMetadataImp");
        if (!_infoCMBTMetadataImp.equals(_existingCMBTMetadataImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTMetadataImp(com.valberex.bluetooth.library.internal.types.CMBTMetadataImp).\n"
                  + " Expected:\n" + _infoCMBTMetadataImp + "\n"
                  + " Found:\n" + _existingCMBTMetadataImp);
        }
        // Capacity 15 matches the 15 columns in the CMBTSettingImp CREATE statement. Both must
        // stay in step when a field is added.
        final HashMap<String, TableInfo.Column> _columnsCMBTSettingImp = new HashMap<String, TableInfo.Column>(15);
        _columnsCMBTSettingImp.put("moduleSerial", new TableInfo.Column("moduleSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("readInfo", new TableInfo.Column("readInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("writeInfo", new TableInfo.Column("writeInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("multiplier", new TableInfo.Column("multiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("uiType", new TableInfo.Column("uiType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("minValue", new TableInfo.Column("minValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("maxValue", new TableInfo.Column("maxValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("valueOffset", new TableInfo.Column("valueOffset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("defaultValue", new TableInfo.Column("defaultValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTSettingImp.put("writeOnlyValue", new TableInfo.Column("writeOnlyValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTSettingImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTSettingImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTSettingImp = new TableInfo("CMBTSettingImp", _columnsCMBTSettingImp, _foreignKeysCMBTSettingImp, _indicesCMBTSettingImp);
        final TableInfo _existingCMBTSettingImp = TableInfo.read(_db, "CMBTSettingImp");
        if (!_infoCMBTSettingImp.equals(_existingCMBTSettingImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTSettingImp(com.valberex.bluetooth.library.internal.types.CMBTSettingImp).\n"
                  + " Expected:\n" + _infoCMBTSettingImp + "\n"
                  + " Found:\n" + _existingCMBTSettingImp);
        }
        final HashMap<String, TableInfo.Column> _columnsCMBTDiagnosticsImp = new HashMap<String, TableInfo.Column>(8);
        _columnsCMBTDiagnosticsImp.put("moduleSerial", new TableInfo.Column("moduleSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("readInfo", new TableInfo.Column("readInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("writeInfo", new TableInfo.Column("writeInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("multiplier", new TableInfo.Column("multiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTDiagnosticsImp.put("writeOnlyValue", new TableInfo.Column("writeOnlyValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTDiagnosticsImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTDiagnosticsImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTDiagnosticsImp = new TableInfo("CMBTDiagnosticsImp", _columnsCMBTDiagnosticsImp, _foreignKeysCMBTDiagnosticsImp, _indicesCMBTDiagnosticsImp);
        final TableInfo _existingCMBTDiagnosticsImp = TableInfo.read(_db, "CMBTDiagnosticsImp");
        if (!_infoCMBTDiagnosticsImp.equals(_existingCMBTDiagnosticsImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTDiagnosticsImp(com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp).\n"
                  + " Expected:\n" + _infoCMBTDiagnosticsImp + "\n"
                  + " Found:\n" + _existingCMBTDiagnosticsImp);
        }
        // deviceSerial, at key position 1, is the single-column key, even though it is declared
        // last in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCMBTConfigImp = new HashMap<String, TableInfo.Column>(5);
        _columnsCMBTConfigImp.put("diagnostics", new TableInfo.Column("diagnostics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTConfigImp.put("characteristics", new TableInfo.Column("characteristics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTConfigImp.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTConfigImp.put("settings", new TableInfo.Column("settings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCMBTConfigImp.put("deviceSerial", new TableInfo.Column("deviceSerial", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCMBTConfigImp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCMBTConfigImp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCMBTConfigImp = new TableInfo("CMBTConfigImp", _columnsCMBTConfigImp, _foreignKeysCMBTConfigImp, _indicesCMBTConfigImp);
        final TableInfo _existingCMBTConfigImp = TableInfo.read(_db, "CMBTConfigImp");
        if (!_infoCMBTConfigImp.equals(_existingCMBTConfigImp)) {
          return new RoomOpenHelper.ValidationResult(false, "CMBTConfigImp(com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp).\n"
                  + " Expected:\n" + _infoCMBTConfigImp + "\n"
                  + " Found:\n" + _existingCMBTConfigImp);
        }
        // id is key position 1 and deviceSerial is 0, matching a key made only of the
        // autoincrement id.
        final HashMap<String, TableInfo.Column> _columnsModuleFrame = new HashMap<String, TableInfo.Column>(5);
        _columnsModuleFrame.put("deviceSerial", new TableInfo.Column("deviceSerial", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModuleFrame.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModuleFrame.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModuleFrame.put("byteCount", new TableInfo.Column("byteCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModuleFrame.put("last", new TableInfo.Column("last", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModuleFrame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModuleFrame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModuleFrame = new TableInfo("ModuleFrame", _columnsModuleFrame, _foreignKeysModuleFrame, _indicesModuleFrame);
        final TableInfo _existingModuleFrame = TableInfo.read(_db, "ModuleFrame");
        if (!_infoModuleFrame.equals(_existingModuleFrame)) {
          return new RoomOpenHelper.ValidationResult(false, "ModuleFrame(com.valberex.bluetooth.library.internal.repository.ModuleFrame).\n"
                  + " Expected:\n" + _infoModuleFrame + "\n"
                  + " Found:\n" + _existingModuleFrame);
        }
        // nrfBlVersion is the only column with notNull false, mirroring the DeviceInfo CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsDeviceInfo.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("fmType", new TableInfo.Column("fmType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("vehicleType", new TableInfo.Column("vehicleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("stmVersion", new TableInfo.Column("stmVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("btleVersion", new TableInfo.Column("btleVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bleModule", new TableInfo.Column("bleModule", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("nrfBlVersion", new TableInfo.Column("nrfBlVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("ext1Version", new TableInfo.Column("ext1Version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("ext2Version", new TableInfo.Column("ext2Version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceInfo = new TableInfo("DeviceInfo", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
        final TableInfo _existingDeviceInfo = TableInfo.read(_db, "DeviceInfo");
        if (!_infoDeviceInfo.equals(_existingDeviceInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceInfo(com.valberex.bluetooth.library.internal.types.DeviceInfo).\n"
                  + " Expected:\n" + _infoDeviceInfo + "\n"
                  + " Found:\n" + _existingDeviceInfo);
        }
        // Reached only when all eight tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c89c848f040d433e653226f3e4ccac3d", "41ffd94a5905c789f97a6ba1a02462b9");
    // The name comes from the Room configuration and may be null for an in-memory database. The
    // callback is the RoomOpenHelper built above, which drives creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory only builds the helper. The file is opened later, when a readable or writable
    // database is first requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists all eight tables so that writes through this database notify any registered observers of
   * those tables. A table left out here would not trigger them. The maps are empty because there
   * are no FTS shadow tables or views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CMBTModuleImp","CMBTCharacteristicImp","CMBTMetadataImp","CMBTSettingImp","CMBTDiagnosticsImp","CMBTConfigImp","ModuleFrame","DeviceInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The eight deletes share one transaction, so either every table is emptied or, on failure,
      // none is. The schema and the room_master_table row are kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CMBTModuleImp`");
      _db.execSQL("DELETE FROM `CMBTCharacteristicImp`");
      _db.execSQL("DELETE FROM `CMBTMetadataImp`");
      _db.execSQL("DELETE FROM `CMBTSettingImp`");
      _db.execSQL("DELETE FROM `CMBTDiagnosticsImp`");
      _db.execSQL("DELETE FROM `CMBTConfigImp`");
      _db.execSQL("DELETE FROM `ModuleFrame`");
      _db.execSQL("DELETE FROM `DeviceInfo`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed, even when a delete
      // throws.
      super.endTransaction();
      // A full WAL checkpoint moves the committed deletes into the main file. The cursor is closed
      // at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PropertiesDao propertiesDao() {
    // This fast path skips locking once the DAO exists.
    if (_propertiesDao != null) {
      return _propertiesDao;
    } else {
      // The second check under the lock ensures that threads racing on the first call create only
      // one PropertiesDao_Impl, and every caller receives that instance.
      synchronized(this) {
        if(_propertiesDao == null) {
          _propertiesDao = new PropertiesDao_Impl(this);
        }
        return _propertiesDao;
      }
    }
  }
}

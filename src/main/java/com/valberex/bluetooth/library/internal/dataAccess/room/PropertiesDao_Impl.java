/*
 * Stores and loads module records and their properties in a SQLite database through Room: modules,
 * characteristics, settings, metadata, diagnostics, whole device configurations, device info rows
 * and module frames. The constructor builds one insertion adapter per entity, each pairing an
 * INSERT statement with a bind routine whose positional parameters follow that statement's column
 * list, plus one shared DELETE statement, all working on the single RoomDatabase passed in. The
 * plain insert methods run at once on the calling thread, each in its own transaction, and the two
 * non-Rx getters run their query at once. The Maybe and Completable methods only capture their
 * arguments and do the database work each time they are subscribed. Nested objects are stored as
 * text columns through the converter classes, and booleans are stored as 1 or 0.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valberex.bluetooth.library.internal.dataAccess.CMBTConfigImp;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.repository.ModuleFrame;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every member works through the one RoomDatabase given to the constructor. No SQL runs while the
 * object is built, because Room asks each adapter for its SQL text through createQuery only when a
 * statement is first acquired.
 */
@SuppressWarnings("unchecked")
public final class PropertiesDao_Impl implements PropertiesDao {
    /**
     * Owns every transaction and cursor used in this class and is shared by all adapters, the
     * delete statement and the queries, so a transaction begun here covers whichever statement
     * runs inside it on that thread.
     */
    private final RoomDatabase __db;

    /**
     * Module rows use INSERT OR IGNORE, so a row that clashes with an existing key leaves the
     * stored row untouched instead of replacing it.
     */
    private final EntityInsertionAdapter<CMBTModuleImp> __insertionAdapterOfCMBTModuleImp;

    /**
     * This adapter and the next five, up to and including the device info adapter, use INSERT OR
     * REPLACE. Writing a row whose key already exists therefore replaces the whole stored row with
     * the new object's values.
     */
    private final EntityInsertionAdapter<CMBTCharacteristicImp> __insertionAdapterOfCMBTCharacteristicImp;

    private final EntityInsertionAdapter<CMBTSettingImp> __insertionAdapterOfCMBTSettingImp;

    private final EntityInsertionAdapter<CMBTMetadataImp> __insertionAdapterOfCMBTMetadataImp;

    private final EntityInsertionAdapter<CMBTDiagnosticsImp> __insertionAdapterOfCMBTDiagnosticsImp;

    private final EntityInsertionAdapter<CMBTConfigImp> __insertionAdapterOfCMBTConfigImp;

    private final EntityInsertionAdapter<DeviceInfo> __insertionAdapterOfDeviceInfo;

    /**
     * Frame rows use INSERT OR ABORT, so a key clash throws instead of keeping or replacing the
     * old row. insertModuleFrame then fails and its transaction rolls back.
     */
    private final EntityInsertionAdapter<ModuleFrame> __insertionAdapterOfModuleFrame;

    /**
     * Reusable compiled DELETE for all frames of one device serial. dropModuleFrames acquires it,
     * binds the serial, runs it and releases it again on each run.
     */
    private final SharedSQLiteStatement __preparedStmtOfDropModuleFrames;

    /**
     * Only builds the adapters and the delete statement. Each bind routine below must fill its
     * parameters in exactly the order of its createQuery column list, because SQLite parameters
     * are positional and start at 1. Adding or moving a column in one place without the other
     * shifts every later value into the wrong column.
     */
    public PropertiesDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCMBTModuleImp = new EntityInsertionAdapter<CMBTModuleImp>(__db) {
            @Override
            public String createQuery() {
                // serial, name and address map to bind positions 1, 2 and 3. Because of OR IGNORE,
                // storing the same module twice keeps the first row's values.
                return "INSERT OR IGNORE INTO `CMBTModuleImp` (`serial`,`name`,`address`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTModuleImp value) {
                // Each nullable String is bound as SQL NULL instead of being passed to bindString,
                // which rejects a null value. The same null check repeats for every object-typed
                // column in the adapters below.
                if (value.serial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.serial);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
            }
        };
        this.__insertionAdapterOfCMBTCharacteristicImp = new EntityInsertionAdapter<CMBTCharacteristicImp>(__db) {
            @Override
            public String createQuery() {
                // Nine columns. readInfo, writeInfo and availableStateImps hold objects, so they
                // are stored as the strings the converters produce. The position of each value in
                // the bind routine must stay in step with this list.
                return "INSERT OR REPLACE INTO `CMBTCharacteristicImp` (`moduleSerial`,`name`,`readInfo`,`writeInfo`,`unit`,`multiplier`,`value`,`availableStateImps`,`writeOnlyValue`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTCharacteristicImp value) {
                if (value.moduleSerial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.moduleSerial);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                // Whatever string the converter returns is stored as it is, and a null return
                // becomes SQL NULL. getCharacteristic turns the text back with
                // toRegistryDataParseInfo.
                final String _tmp = RegistryDataParseInfoTypeConverter.toJsonString(value.getReadInfo());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1 = RegistryDataParseInfoTypeConverter.toJsonString(value.getWriteInfo());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                if (value.getUnit() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUnit());
                }
                // multiplier and value are primitive doubles, so they are always bound and never
                // NULL. writeOnlyValue is bound as a long at the last position, 9.
                stmt.bindDouble(6, value.getMultiplier());
                stmt.bindDouble(7, value.getValue());
                // The state list is turned to text by StatesTypeConverter; getCharacteristic reads
                // it back with that converter's toRegistryDataParseInfo method.
                final String _tmp_2 = StatesTypeConverter.ValbeRexStateImpToJson(value.getAvailableStateImps());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                stmt.bindLong(9, value.getWriteOnlyValue());
            }
        };
        this.__insertionAdapterOfCMBTSettingImp = new EntityInsertionAdapter<CMBTSettingImp>(__db) {
            @Override
            public String createQuery() {
                // Fifteen columns. The first seven follow the characteristic layout, then come
                // uiType, groupId, minValue, maxValue, valueOffset, uniqueId, defaultValue and
                // writeOnlyValue. The bind routine below fills positions 1 to 15 in that same
                // order.
                return "INSERT OR REPLACE INTO `CMBTSettingImp` (`moduleSerial`,`name`,`readInfo`,`writeInfo`,`unit`,`multiplier`,`value`,`uiType`,`groupId`,`minValue`,`maxValue`,`valueOffset`,`uniqueId`,`defaultValue`,`writeOnlyValue`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTSettingImp value) {
                if (value.moduleSerial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.moduleSerial);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                final String _tmp = RegistryDataParseInfoTypeConverter.toJsonString(value.getReadInfo());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1 = RegistryDataParseInfoTypeConverter.toJsonString(value.getWriteInfo());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                if (value.getUnit() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUnit());
                }
                stmt.bindDouble(6, value.getMultiplier());
                stmt.bindDouble(7, value.getValue());
                // uiType, groupId and uniqueId are the nullable strings of a setting. minValue,
                // maxValue, valueOffset, defaultValue and writeOnlyValue are bound as numbers and
                // are never stored as NULL.
                if (value.getUiType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUiType());
                }
                if (value.getGroupId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroupId());
                }
                // The range values take positions 10, 11 and 12, right after the two nullable
                // strings at 8 and 9.
                stmt.bindLong(10, value.getMinValue());
                stmt.bindLong(11, value.getMaxValue());
                stmt.bindLong(12, value.getValueOffset());
                if (value.getUniqueId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUniqueId());
                }
                // defaultValue and writeOnlyValue close the list at positions 14 and 15.
                stmt.bindLong(14, value.getDefaultValue());
                stmt.bindLong(15, value.getWriteOnlyValue());
            }
        };
        this.__insertionAdapterOfCMBTMetadataImp = new EntityInsertionAdapter<CMBTMetadataImp>(__db) {
            @Override
            public String createQuery() {
                // Eight columns: the characteristic layout without the state list, so
                // writeOnlyValue moves up to position 8.
                return "INSERT OR REPLACE INTO `CMBTMetadataImp` (`moduleSerial`,`name`,`readInfo`,`writeInfo`,`unit`,`multiplier`,`value`,`writeOnlyValue`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTMetadataImp value) {
                if (value.moduleSerial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.moduleSerial);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                final String _tmp = RegistryDataParseInfoTypeConverter.toJsonString(value.getReadInfo());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1 = RegistryDataParseInfoTypeConverter.toJsonString(value.getWriteInfo());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                if (value.getUnit() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUnit());
                }
                // multiplier and value are stored as doubles and writeOnlyValue as an integer.
                // None of the three can be NULL.
                stmt.bindDouble(6, value.getMultiplier());
                stmt.bindDouble(7, value.getValue());
                stmt.bindLong(8, value.getWriteOnlyValue());
            }
        };
        this.__insertionAdapterOfCMBTDiagnosticsImp = new EntityInsertionAdapter<CMBTDiagnosticsImp>(__db) {
            @Override
            public String createQuery() {
                // Diagnostics rows use the same eight columns and the same binding, position for
                // position, as metadata rows. A change to one column list needs the matching
                // change in its bind routine.
                return "INSERT OR REPLACE INTO `CMBTDiagnosticsImp` (`moduleSerial`,`name`,`readInfo`,`writeInfo`,`unit`,`multiplier`,`value`,`writeOnlyValue`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTDiagnosticsImp value) {
                if (value.moduleSerial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.moduleSerial);
                }
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                final String _tmp = RegistryDataParseInfoTypeConverter.toJsonString(value.getReadInfo());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final String _tmp_1 = RegistryDataParseInfoTypeConverter.toJsonString(value.getWriteInfo());
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_1);
                }
                if (value.getUnit() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUnit());
                }
                stmt.bindDouble(6, value.getMultiplier());
                stmt.bindDouble(7, value.getValue());
                stmt.bindLong(8, value.getWriteOnlyValue());
            }
        };
        this.__insertionAdapterOfCMBTConfigImp = new EntityInsertionAdapter<CMBTConfigImp>(__db) {
            @Override
            public String createQuery() {
                // A configuration row holds four property lists as text plus the deviceSerial that
                // getConfig searches on. Bind positions 1 to 4 are the lists and 5 is the serial.
                return "INSERT OR REPLACE INTO `CMBTConfigImp` (`diagnostics`,`characteristics`,`metadata`,`settings`,`deviceSerial`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CMBTConfigImp value) {
                // Each list goes through its own PropertiesTypeConverter method. getConfig
                // rebuilds it with the matching to... method, so both sides must agree on the text
                // format.
                final String _tmp = PropertiesTypeConverter.toCMBTDiagnosticsImpJsonString(value.getDiagnostics());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                final String _tmp_1 = PropertiesTypeConverter.toCMBTCharacteristicJsonString(value.getCharacteristics());
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                final String _tmp_2 = PropertiesTypeConverter.toCMBTMetadataJsonString(value.getMetadata());
                if (_tmp_2 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_2);
                }
                final String _tmp_3 = PropertiesTypeConverter.toCMBTSettingJsonString(value.getSettings());
                if (_tmp_3 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp_3);
                }
                if (value.getDeviceSerial() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDeviceSerial());
                }
            }
        };
        this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
            @Override
            public String createQuery() {
                // Nine columns. getStoredDeviceInfo looks rows up by address, the first bound
                // value.
                return "INSERT OR REPLACE INTO `DeviceInfo` (`address`,`fmType`,`vehicleType`,`stmVersion`,`btleVersion`,`bleModule`,`nrfBlVersion`,`ext1Version`,`ext2Version`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceInfo value) {
                if (value.address == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.address);
                }
                // fmType, vehicleType, stmVersion and btleVersion are read as plain values and
                // bound as longs, so they are always stored as numbers.
                stmt.bindLong(2, value.fmType);
                stmt.bindLong(3, value.vehicleType);
                stmt.bindLong(4, value.stmVersion);
                stmt.bindLong(5, value.btleVersion);
                // bleModule is stored as 1 for true and 0 for false. getStoredDeviceInfo maps any
                // nonzero value back to true.
                final int _tmp = value.bleModule ? 1 : 0;
                stmt.bindLong(6, _tmp);
                // nrfBlVersion is the only number in this adapter that can be absent, and it is
                // stored as NULL then. Otherwise it is unboxed for bindLong, so a version of 7 is
                // stored as 7.
                if (value.nrfBlVersion == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.nrfBlVersion);
                }
                // Both extension versions are bound as numbers at positions 8 and 9, with no NULL
                // case.
                stmt.bindLong(8, value.ext1Version);
                stmt.bindLong(9, value.ext2Version);
            }
        };
        this.__insertionAdapterOfModuleFrame = new EntityInsertionAdapter<ModuleFrame>(__db) {
            @Override
            public String createQuery() {
                // id passes through nullif(?, 0), so a frame whose id is 0 is inserted with id
                // NULL, which SQLite fills with a new row id when id is the table's integer
                // primary key. An id of 5 is stored as 5. OR ABORT turns a clash on an existing
                // key into an exception.
                return "INSERT OR ABORT INTO `ModuleFrame` (`deviceSerial`,`id`,`data`,`byteCount`,`last`) VALUES (?,nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ModuleFrame value) {
                if (value.deviceSerial == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.deviceSerial);
                }
                // The raw id is bound even when it is 0. The nullif in the SQL, not this code,
                // maps 0 to NULL.
                stmt.bindLong(2, value.id);
                // The frame data is turned into text by ModuleFrameTypeConverter.toString, and
                // getModuleFrames reads it back with toModuleFrames.
                final String _tmp = ModuleFrameTypeConverter.toString(value.data);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, value.byteCount);
                // last is stored as 1 or 0, and getModuleFrames reads any nonzero value as true.
                final int _tmp_1 = value.getLast() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
            }
        };
        // Unlike the adapters, this statement has no bind routine. Its single parameter, the
        // device serial, is bound by dropModuleFrames on each run.
        this.__preparedStmtOfDropModuleFrames = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every frame stored for one device and leaves module, configuration and
                // device info rows alone.
                final String _query = "DELETE FROM ModuleFrame WHERE deviceSerial = ?";
                return _query;
            }
        };
    }

    @Override
    public Maybe<Long> insertCMBTModuleImp(final CMBTModuleImp module) {
        return Maybe.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    // Under INSERT OR IGNORE a clashing row is skipped. Android then reports -1
                    // instead of an existing row id, so -1 marks a module that was already stored.
                    long _result = __insertionAdapterOfCMBTModuleImp.insertAndReturnId(module);
                    // Marking success before endTransaction is what commits the insert. If the
                    // insert throws, this step is skipped and endTransaction rolls the transaction
                    // back.
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Runs at once on the calling thread after Room's assertNotSuspendingTransaction check. The
     * insert is committed only if it returns normally, and any exception propagates to the caller
     * after the rollback in the finally block.
     */
    @Override
    public void insertCharacteristic(final CMBTCharacteristicImp characteristic) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCMBTCharacteristicImp.insert(characteristic);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same immediate transaction pattern as insertCharacteristic. Because of OR REPLACE, a setting
     * with an existing key is replaced as a whole, so all fifteen columns come from the new
     * object.
     */
    @Override
    public void insertSetting(final CMBTSettingImp setting) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCMBTSettingImp.insert(setting);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same immediate transaction pattern. A metadata row with an existing key is replaced by the
     * new one in full.
     */
    @Override
    public void insertMetadata(final CMBTMetadataImp metadata) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCMBTMetadataImp.insert(metadata);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same immediate transaction pattern as insertMetadata, using the diagnostics adapter and its
     * identical column layout.
     */
    @Override
    public void insertDiagnostic(final CMBTDiagnosticsImp diagnostic) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCMBTDiagnosticsImp.insert(diagnostic);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Replaces a stored configuration with a clashing key as a whole, including all four
     * serialized lists. No merging with the old lists takes place.
     */
    @Override
    public void insertConfig(final CMBTConfigImp config) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCMBTConfigImp.insert(config);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes or replaces one device info row. The row can later be read back synchronously with
     * getStoredDeviceInfo by address.
     */
    @Override
    public void insertStoredConfigDeviceInfo(final DeviceInfo deviceInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceInfo.insert(deviceInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Unlike the other inserts, a key clash here throws out of the method because the statement
     * uses OR ABORT. The finally block still ends the transaction, which rolls it back.
     */
    @Override
    public void insertModuleFrame(final ModuleFrame moduleFrame) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfModuleFrame.insert(moduleFrame);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Completable dropModuleFrames(final String deviceSerial) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The shared statement is acquired and bound before the transaction starts. The
                // finally block hands it back for reuse whether the delete succeeds or throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDropModuleFrames.acquire();
                if (deviceSerial == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, deviceSerial);
                }
                __db.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed; this method does not
                    // pass that count on.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    // Completable.fromCallable ignores the callable's return value, so returning
                    // null here just signals completion.
                    return null;
                } finally {
                    __db.endTransaction();
                    // Release comes after endTransaction, so the statement stays held until the
                    // transaction is closed.
                    __preparedStmtOfDropModuleFrames.release(_stmt);
                }
            }
        });
    }

    /**
     * Synchronous lookup by serial that returns the first matching module or null. A null serial
     * binds NULL, which no row equals, so it also yields null.
     */
    @Override
    public CMBTModuleImp getModule(final String serial) {
        final String _sql = "SELECT * FROM CMBTModuleImp WHERE serial = ?";
        // Takes a pooled query object with one argument slot. The finally block returns it to the
        // pool together with closing the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serial);
        }
        __db.assertNotSuspendingTransaction();
        // The false flag asks DBUtil not to copy the result, so the cursor reads straight from the
        // database and must be closed before returning, which the finally block does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if the result lacks a column.
            final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final CMBTModuleImp _result;
            // moveToFirst is false for an empty result, which selects the null return. Rows after
            // the first are never read.
            if (_cursor.moveToFirst()) {
                final String _tmpSerial;
                _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                // The constructor takes name first, then serial, then address, which differs from
                // the column order. The arguments must keep this order and not be rearranged to
                // match the table.
                _result = new CMBTModuleImp(_tmpName,_tmpSerial,_tmpAddress);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Maybe<List<CMBTModuleImp>> getAllModules() {
        // Deferred read of every module. Each subscription emits a fresh list, and an empty table
        // gives an empty list rather than an empty Maybe, because the list is never null.
        final String _sql = "SELECT * FROM CMBTModuleImp";
        // The query object is acquired once, when the Maybe is built, and reused by every
        // subscription. It returns to the pool only in finalize, once the callable is no longer
        // referenced and is collected.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Maybe.fromCallable(new Callable<List<CMBTModuleImp>>() {
            @Override
            public List<CMBTModuleImp> call() throws Exception {
                // Unlike the synchronous getters, no assertNotSuspendingTransaction check runs
                // before this query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    // The initial capacity is the row count, so the list does not need to grow
                    // while rows are added.
                    final List<CMBTModuleImp> _result = new ArrayList<CMBTModuleImp>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CMBTModuleImp _item;
                        final String _tmpSerial;
                        _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        // Same constructor argument order as in getModule: name, serial, address.
                        _item = new CMBTModuleImp(_tmpName,_tmpSerial,_tmpAddress);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releasing here rather than at the end of call keeps the query object usable for
            // repeated subscriptions. The cost is that the pooled object comes back only when the
            // callable is garbage collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<CMBTCharacteristicImp> getCharacteristic(final String moduleSerial, final String name) {
        final String _sql = "SELECT * FROM CMBTCharacteristicImp WHERE moduleSerial = ? AND name = ?";
        // Two argument slots, filled in order: moduleSerial at 1 and name at 2. A null in either
        // binds NULL and matches no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (moduleSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, moduleSerial);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return Maybe.fromCallable(new Callable<CMBTCharacteristicImp>() {
            @Override
            public CMBTCharacteristicImp call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfModuleSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleSerial");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfReadInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "readInfo");
                    final int _cursorIndexOfWriteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "writeInfo");
                    final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
                    final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfAvailableStateImps = CursorUtil.getColumnIndexOrThrow(_cursor, "availableStateImps");
                    final int _cursorIndexOfWriteOnlyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "writeOnlyValue");
                    final CMBTCharacteristicImp _result;
                    // Only the first matching row is used. moduleSerial and name are assigned as
                    // fields, and the remaining columns go through setters.
                    if (_cursor.moveToFirst()) {
                        _result = new CMBTCharacteristicImp();
                        _result.moduleSerial = _cursor.getString(_cursorIndexOfModuleSerial);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        // Text written by the characteristic adapter's converter is turned back
                        // into parse info by the same converter class.
                        _result.setReadInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfReadInfo)));
                        _result.setWriteInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfWriteInfo)));
                        _result.setUnit(_cursor.getString(_cursorIndexOfUnit));
                        _result.setMultiplier(_cursor.getDouble(_cursorIndexOfMultiplier));
                        _result.setValue(_cursor.getDouble(_cursorIndexOfValue));
                        // The state list column is rebuilt with
                        // StatesTypeConverter.toRegistryDataParseInfo, the read counterpart of
                        // ValbeRexStateImpToJson used when binding.
                        _result.setAvailableStateImps(StatesTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfAvailableStateImps)));
                        _result.setWriteOnlyValue(_cursor.getLong(_cursorIndexOfWriteOnlyValue));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in getAllModules, the pooled query returns only when this callable is collected,
            // so it stays valid across subscriptions.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<CMBTSettingImp> getSetting(final String moduleSerial, final String name) {
        final String _sql = "SELECT * FROM CMBTSettingImp WHERE moduleSerial = ? AND name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (moduleSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, moduleSerial);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return Maybe.fromCallable(new Callable<CMBTSettingImp>() {
            @Override
            public CMBTSettingImp call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfModuleSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleSerial");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfReadInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "readInfo");
                    final int _cursorIndexOfWriteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "writeInfo");
                    final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
                    final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfUiType = CursorUtil.getColumnIndexOrThrow(_cursor, "uiType");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfMinValue = CursorUtil.getColumnIndexOrThrow(_cursor, "minValue");
                    final int _cursorIndexOfMaxValue = CursorUtil.getColumnIndexOrThrow(_cursor, "maxValue");
                    final int _cursorIndexOfValueOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "valueOffset");
                    final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
                    final int _cursorIndexOfDefaultValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultValue");
                    final int _cursorIndexOfWriteOnlyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "writeOnlyValue");
                    final CMBTSettingImp _result;
                    // All fifteen columns are copied when a row exists. Any later row with the
                    // same moduleSerial and name is ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new CMBTSettingImp();
                        _result.moduleSerial = _cursor.getString(_cursorIndexOfModuleSerial);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        _result.setReadInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfReadInfo)));
                        _result.setWriteInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfWriteInfo)));
                        _result.setUnit(_cursor.getString(_cursorIndexOfUnit));
                        _result.setMultiplier(_cursor.getDouble(_cursorIndexOfMultiplier));
                        _result.setValue(_cursor.getDouble(_cursorIndexOfValue));
                        _result.setUiType(_cursor.getString(_cursorIndexOfUiType));
                        _result.setGroupId(_cursor.getString(_cursorIndexOfGroupId));
                        _result.setMinValue(_cursor.getLong(_cursorIndexOfMinValue));
                        _result.setMaxValue(_cursor.getLong(_cursorIndexOfMaxValue));
                        // valueOffset is read with getInt, while minValue, maxValue and
                        // defaultValue are read with getLong.
                        _result.setValueOffset(_cursor.getInt(_cursorIndexOfValueOffset));
                        _result.setUniqueId(_cursor.getString(_cursorIndexOfUniqueId));
                        _result.setDefaultValue(_cursor.getLong(_cursorIndexOfDefaultValue));
                        _result.setWriteOnlyValue(_cursor.getLong(_cursorIndexOfWriteOnlyValue));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected, as in the other deferred
            // getters.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<CMBTMetadataImp> getMetadata(final String moduleSerial, final String name) {
        final String _sql = "SELECT * FROM CMBTMetadataImp WHERE moduleSerial = ? AND name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (moduleSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, moduleSerial);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return Maybe.fromCallable(new Callable<CMBTMetadataImp>() {
            @Override
            public CMBTMetadataImp call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfModuleSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleSerial");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfReadInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "readInfo");
                    final int _cursorIndexOfWriteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "writeInfo");
                    final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
                    final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfWriteOnlyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "writeOnlyValue");
                    final CMBTMetadataImp _result;
                    // Eight columns are copied, matching the metadata adapter's layout. There is
                    // no state list to decode here.
                    if (_cursor.moveToFirst()) {
                        _result = new CMBTMetadataImp();
                        _result.moduleSerial = _cursor.getString(_cursorIndexOfModuleSerial);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        _result.setReadInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfReadInfo)));
                        _result.setWriteInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfWriteInfo)));
                        _result.setUnit(_cursor.getString(_cursorIndexOfUnit));
                        _result.setMultiplier(_cursor.getDouble(_cursorIndexOfMultiplier));
                        _result.setValue(_cursor.getDouble(_cursorIndexOfValue));
                        _result.setWriteOnlyValue(_cursor.getLong(_cursorIndexOfWriteOnlyValue));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<CMBTDiagnosticsImp> getDiagnostics(final String moduleSerial, final String name) {
        final String _sql = "SELECT * FROM CMBTDiagnosticsImp WHERE moduleSerial = ? AND name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (moduleSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, moduleSerial);
        }
        _argIndex = 2;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        return Maybe.fromCallable(new Callable<CMBTDiagnosticsImp>() {
            @Override
            public CMBTDiagnosticsImp call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfModuleSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleSerial");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfReadInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "readInfo");
                    final int _cursorIndexOfWriteInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "writeInfo");
                    final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
                    final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "multiplier");
                    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
                    final int _cursorIndexOfWriteOnlyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "writeOnlyValue");
                    final CMBTDiagnosticsImp _result;
                    // Copies the same eight values as getMetadata, with writeOnlyValue read as a
                    // long.
                    if (_cursor.moveToFirst()) {
                        _result = new CMBTDiagnosticsImp();
                        _result.moduleSerial = _cursor.getString(_cursorIndexOfModuleSerial);
                        _result.name = _cursor.getString(_cursorIndexOfName);
                        _result.setReadInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfReadInfo)));
                        _result.setWriteInfo(RegistryDataParseInfoTypeConverter.toRegistryDataParseInfo(_cursor.getString(_cursorIndexOfWriteInfo)));
                        _result.setUnit(_cursor.getString(_cursorIndexOfUnit));
                        _result.setMultiplier(_cursor.getDouble(_cursorIndexOfMultiplier));
                        _result.setValue(_cursor.getDouble(_cursorIndexOfValue));
                        _result.setWriteOnlyValue(_cursor.getLong(_cursorIndexOfWriteOnlyValue));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<CMBTConfigImp> getConfig(final String deviceSerial) {
        final String _sql = "SELECT * FROM CMBTConfigImp WHERE deviceSerial = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceSerial);
        }
        return Maybe.fromCallable(new Callable<CMBTConfigImp>() {
            @Override
            public CMBTConfigImp call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDiagnostics = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnostics");
                    final int _cursorIndexOfCharacteristics = CursorUtil.getColumnIndexOrThrow(_cursor, "characteristics");
                    final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
                    final int _cursorIndexOfSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "settings");
                    final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
                    final CMBTConfigImp _result;
                    if (_cursor.moveToFirst()) {
                        _result = new CMBTConfigImp();
                        // Each list column is decoded by the PropertiesTypeConverter method paired
                        // with the one used in the configuration adapter. A format change in one
                        // must be made in both.
                        _result.setDiagnostics(PropertiesTypeConverter.toCMBTDiagnostics(_cursor.getString(_cursorIndexOfDiagnostics)));
                        _result.setCharacteristics(PropertiesTypeConverter.toCMBTCharacteristic(_cursor.getString(_cursorIndexOfCharacteristics)));
                        _result.setMetadata(PropertiesTypeConverter.toCMBTMetadata(_cursor.getString(_cursorIndexOfMetadata)));
                        _result.setSettings(PropertiesTypeConverter.toCMBTSetting(_cursor.getString(_cursorIndexOfSettings)));
                        _result.setDeviceSerial(_cursor.getString(_cursorIndexOfDeviceSerial));
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public DeviceInfo getStoredDeviceInfo(final String address) {
        final String _sql = "SELECT * FROM DeviceInfo WHERE address = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfFmType = CursorUtil.getColumnIndexOrThrow(_cursor, "fmType");
            final int _cursorIndexOfVehicleType = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleType");
            final int _cursorIndexOfStmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "stmVersion");
            final int _cursorIndexOfBtleVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "btleVersion");
            final int _cursorIndexOfBleModule = CursorUtil.getColumnIndexOrThrow(_cursor, "bleModule");
            final int _cursorIndexOfNrfBlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "nrfBlVersion");
            final int _cursorIndexOfExt1Version = CursorUtil.getColumnIndexOrThrow(_cursor, "ext1Version");
            final int _cursorIndexOfExt2Version = CursorUtil.getColumnIndexOrThrow(_cursor, "ext2Version");
            final DeviceInfo _result;
            if (_cursor.moveToFirst()) {
                _result = new DeviceInfo();
                _result.address = _cursor.getString(_cursorIndexOfAddress);
                _result.fmType = _cursor.getInt(_cursorIndexOfFmType);
                _result.vehicleType = _cursor.getInt(_cursorIndexOfVehicleType);
                _result.stmVersion = _cursor.getInt(_cursorIndexOfStmVersion);
                _result.btleVersion = _cursor.getInt(_cursorIndexOfBtleVersion);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfBleModule);
                // Any nonzero stored value counts as true, such as the 1 the device info adapter
                // writes for true.
                _result.bleModule = _tmp != 0;
                // The NULL check comes first so that a stored NULL becomes a null nrfBlVersion
                // instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfNrfBlVersion)) {
                    _result.nrfBlVersion = null;
                } else {
                    _result.nrfBlVersion = _cursor.getInt(_cursorIndexOfNrfBlVersion);
                }
                // Both extension versions are read as plain ints, with no null case.
                _result.ext1Version = _cursor.getInt(_cursorIndexOfExt1Version);
                _result.ext2Version = _cursor.getInt(_cursorIndexOfExt2Version);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Maybe<List<ModuleFrame>> getModuleFrames(final String deviceSerial) {
        final String _sql = "SELECT * FROM ModuleFrame WHERE deviceSerial = ? ORDER BY id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceSerial == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceSerial);
        }
        return Maybe.fromCallable(new Callable<List<ModuleFrame>>() {
            @Override
            public List<ModuleFrame> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfByteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "byteCount");
                    final int _cursorIndexOfLast = CursorUtil.getColumnIndexOrThrow(_cursor, "last");
                    // The list is sized to the row count and is never null, so the Maybe always
                    // emits a value.
                    final List<ModuleFrame> _result = new ArrayList<ModuleFrame>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ModuleFrame _item;
                        final String _tmpDeviceSerial;
                        _tmpDeviceSerial = _cursor.getString(_cursorIndexOfDeviceSerial);
                        // Only deviceSerial goes through the constructor. id, data, byteCount and
                        // last are set afterwards from their columns.
                        _item = new ModuleFrame(_tmpDeviceSerial);
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        // Data text is turned back by toModuleFrames, the read side paired with
                        // ModuleFrameTypeConverter.toString in the frame adapter.
                        _item.data = ModuleFrameTypeConverter.toModuleFrames(_cursor.getString(_cursorIndexOfData));
                        _item.byteCount = _cursor.getInt(_cursorIndexOfByteCount);
                        final boolean _tmpLast;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfLast);
                        // Any nonzero stored value counts as last, matching the 1 or 0 the frame
                        // adapter writes.
                        _tmpLast = _tmp != 0;
                        _item.setLast(_tmpLast);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected, so the bound deviceSerial
            // stays usable for every subscription until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}

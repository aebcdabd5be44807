/*
 * Maps Device and DeviceValue objects to rows of their tables. Inserts bind each field to a
 * numbered placeholder, deletes run cached compiled statements, and reads build objects back from
 * cursor rows by column name. Each write wraps its single statement in a transaction of its own.
 * Nullable strings and floats become SQL NULL through the bind helpers. A reading's connect status
 * is stored as its enum name and parsed back with valueOf.
 */
package com.valberex.arch.repository;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valberex.arch.access.DeviceConnectStatus;
import com.valberex.arch.data.Device;
import com.valberex.arch.data.DeviceValue;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-backed implementation of DeviceDao. Writes run on the caller's thread; the queries run when
 * their Observable is subscribed, once per subscription, on Room's query executor.
 */
@SuppressWarnings("unchecked")
public final class DeviceDao_Impl implements DeviceDao {
    /**
     * Every statement and transaction runs against this database, which also supplies the executor
     * the reads run on.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once and reused for every insert of a Device.
     */
    private final EntityInsertionAdapter<Device> __insertionAdapterOfDevice;

    private final EntityInsertionAdapter<DeviceValue> __insertionAdapterOfDeviceValue;

    /**
     * A shared statement hands out its one cached compiled form per acquire. Each acquire must be
     * paired with release, which the delete methods do in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDevices;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDevicesValue;

    public DeviceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE with serial as primary key: inserting serial A1 twice leaves one row
                // holding the second device's fields.
                return "INSERT OR REPLACE INTO `Device` (`name`,`friendlyName`,`serial`,`address`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Device value) {
                // Placeholder numbers must follow the column list: 1 name, 2 friendlyName, 3
                // serial, 4 address.
                bindString(stmt, 1, value.getName());
                bindString(stmt, 2, value.getFriendlyName());
                bindString(stmt, 3, value.getSerial());
                bindString(stmt, 4, value.getAddress());
            }
        };
        this.__insertionAdapterOfDeviceValue = new EntityInsertionAdapter<DeviceValue>(__db) {
            @Override
            public String createQuery() {
                // deviceSerial is the primary key, so a new reading for a stored serial replaces
                // the old one and each device keeps at most one reading.
                return "INSERT OR REPLACE INTO `DeviceValue` (`deviceSerial`,`airPressureBar`,`airPressurePsi`,`temperature`,`battery`,`connectStatus`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeviceValue value) {
                bindString(stmt, 1, value.getDeviceSerial());
                // A null reading is stored as NULL, not zero.
                bindFloat(stmt, 2, value.getAirPressureBar());
                bindFloat(stmt, 3, value.getAirPressurePsi());
                bindFloat(stmt, 4, value.getTemperature());
                bindFloat(stmt, 5, value.getBattery());
                // Bound without the null check, so a reading needs a non-null status. Its name,
                // such as CONNECTED, is what fetchAllDevicesValues parses back.
                stmt.bindString(6, value.getConnectStatus().name());
            }
        };
        this.__preparedStmtOfDeleteAllDevices = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears every remembered device; readings live in DeviceValue and stay.
                return "DELETE FROM Device";
            }
        };
        this.__preparedStmtOfDeleteDevicesValue = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes the reading of one device, matched by serial.
                return "DELETE FROM DeviceValue WHERE deviceSerial = ?";
            }
        };
    }

    /**
     * Binds SQL NULL for a null string, since Android statements reject binding a null string
     * directly.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Same null handling for floats. SQLite binds REAL as double, so 2.5f is stored as 2.5.
     */
    private static void bindFloat(SupportSQLiteStatement stmt, int index, Float value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindDouble(index, value);
        }
    }

    /**
     * Returns null for a NULL column, because Cursor.getFloat cannot report NULL; this keeps a
     * missing reading apart from a real 0.0.
     */
    private static Float getFloat(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getFloat(index);
    }

    @Override
    public void insertDevice(final Device device) {
        // Room refuses a blocking DAO call inside a suspending transaction; this check fails fast
        // in that case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDevice.insert(device);
            // Reached only if the insert returns normally. If it throws, this line is skipped and
            // endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertDeviceValue(final DeviceValue value) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceValue.insert(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllDevices() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the cached
        // statement is returned even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDevices.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllDevices.release(_stmt);
        }
    }

    @Override
    public void deleteDevicesValue(final String serial) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevicesValue.acquire();
        // The serial is bound as a parameter.
        _stmt.bindString(1, serial);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDevicesValue.release(_stmt);
        }
    }

    @Override
    public Observable<List<Device>> fetchAllDevices() {
        final String _sql = "SELECT * FROM Device";
        // Takes a query with zero arguments from Room's pool, once per returned Observable and not
        // per subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // fromCallable reads at subscription time, emits the list once and completes; an exception
        // becomes onError.
        return Observable.fromCallable(new Callable<List<Device>>() {
            @Override
            public List<Device> call() throws Exception {
                // false and null mean the cursor is not copied and the query cannot be cancelled.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Looked up by name once before the loop, so column order on disk does not
                    // matter; a missing column throws.
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendlyName");
                    final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    // Sized to the row count. An empty table gives an empty list, not null.
                    final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        _result.add(new Device(_cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfFriendlyName),
                                _cursor.getString(_cursorIndexOfSerial), _cursor.getString(_cursorIndexOfAddress)));
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed even if a row fails to map.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released when this callable is garbage-collected rather than
                // after each call, because every later subscription reuses it.
                _statement.release();
            }
        }).subscribeOn(Schedulers.from(__db.getQueryExecutor()));
    }

    @Override
    public Observable<List<DeviceValue>> fetchAllDevicesValues() {
        final String _sql = "SELECT * FROM DeviceValue";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Observable.fromCallable(new Callable<List<DeviceValue>>() {
            @Override
            public List<DeviceValue> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceSerial");
                    final int _cursorIndexOfAirPressureBar = CursorUtil.getColumnIndexOrThrow(_cursor, "airPressureBar");
                    final int _cursorIndexOfAirPressurePsi = CursorUtil.getColumnIndexOrThrow(_cursor, "airPressurePsi");
                    final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
                    final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
                    final int _cursorIndexOfConnectStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "connectStatus");
                    final List<DeviceValue> _result = new ArrayList<DeviceValue>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        // A stored status that matches no DeviceConnectStatus constant makes
                        // valueOf throw, and the whole read then fails through onError.
                        _result.add(new DeviceValue(_cursor.getString(_cursorIndexOfDeviceSerial),
                                getFloat(_cursor, _cursorIndexOfAirPressureBar), getFloat(_cursor, _cursorIndexOfAirPressurePsi),
                                getFloat(_cursor, _cursorIndexOfTemperature), getFloat(_cursor, _cursorIndexOfBattery),
                                DeviceConnectStatus.valueOf(_cursor.getString(_cursorIndexOfConnectStatus))));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released on collection for the same reason as in fetchAllDevices.
                _statement.release();
            }
        }).subscribeOn(Schedulers.from(__db.getQueryExecutor()));
    }
}

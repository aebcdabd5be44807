/*
 * Implements the trip DAO on a Room database. One insertion adapter and two reusable delete
 * statements are created in the constructor and shared by every call. Each write runs in its own
 * transaction and is refused inside a suspending transaction. The read returns LiveData whose
 * query reruns on Room's executor when RecordedTrip changes. The seven sample lists are written as
 * text columns through RecordedTripConverters and parsed back through the same class, so the two
 * directions must use matching formats.
 */
package com.valberex.architecture.component.triprecording;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valberex.architecture.component.triprecording.domain.RecordedTrip;
import com.valberex.architecture.component.triprecording.domain.RecordedTripConverters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-backed implementation of DaoAccess. The list columns go through RecordedTripConverters.
 */
@SuppressWarnings("unchecked")
public final class DaoAccess_Impl implements DaoAccess {
  private final RoomDatabase __db;

  /**
   * The insert SQL is compiled once and reused, and each insert only rebinds the values of the
   * given trip.
   */
  private final EntityInsertionAdapter<RecordedTrip> __insertionAdapterOfRecordedTrip;

  /**
   * Shared statements are reusable: acquire hands one out and release returns it, so deleteAll and
   * deleteTrip must always pair the two calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTrip;

  /**
   * Nothing is compiled here, because each adapter and statement compiles its query on first use.
   */
  public DaoAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordedTrip = new EntityInsertionAdapter<RecordedTrip>(__db) {
      @Override
      public String createQuery() {
        // A trip with the same start time replaces the stored one.
        return "INSERT OR REPLACE INTO `RecordedTrip` (`startTime`,`polyline`,`duration`,`distance`,`avgSpeed`,`maxSpeed`,`energyConsumption`,`times`,`socs`,`speeds`,`torques`,`cadences`,`powers`,`riderPowers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordedTrip value) {
        // Bind indexes are 1-based and follow the column list of the INSERT text above, and the
        // cursor reads in fetchAllTasks use the same column names, so adding a column means
        // changing all three places.
        stmt.bindLong(1, value.startTime);
        // A null polyline is stored as SQL NULL.
        bindString(stmt, 2, value.polyline);
        stmt.bindLong(3, value.duration);
        stmt.bindLong(4, value.distance);
        stmt.bindDouble(5, value.avgSpeed);
        stmt.bindDouble(6, value.maxSpeed);
        stmt.bindDouble(7, value.energyConsumption);
        // Each list becomes one string column holding whatever the converter returns, or NULL when
        // the converter returns null.
        bindString(stmt, 8, RecordedTripConverters.fromIntegers(value.times));
        bindString(stmt, 9, RecordedTripConverters.fromIntegers(value.socs));
        bindString(stmt, 10, RecordedTripConverters.fromDoubles(value.speeds));
        bindString(stmt, 11, RecordedTripConverters.fromDoubles(value.torques));
        bindString(stmt, 12, RecordedTripConverters.fromDoubles(value.cadences));
        bindString(stmt, 13, RecordedTripConverters.fromDoubles(value.powers));
        bindString(stmt, 14, RecordedTripConverters.fromDoubles(value.riderPowers));
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecordedTrip";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecordedTrip WHERE startTime = ?";
        return _query;
      }
    };
  }

  /**
   * Android's statement binding throws on a null String, so a null value is bound as NULL
   * explicitly.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertTrip(final RecordedTrip recordedTrip) {
    // Room rejects this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecordedTrip.insert(recordedTrip);
      // Reached only when the insert did not throw, and otherwise endTransaction rolls the change
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row, and on an empty table it simply affects none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteTrip(final long startTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrip.acquire();
    // Bound before the transaction starts, and a startTime with no stored row deletes nothing
    // without any error.
    _stmt.bindLong(1, startTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTrip.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RecordedTrip>> fetchAllTasks() {
    final String _sql = "SELECT * FROM RecordedTrip ORDER BY startTime";
    // The query has no placeholders, so it takes zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs again on Room's executor each time the table changes while observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"RecordedTrip"}, false, new Callable<List<RecordedTrip>>() {
      @Override
      public List<RecordedTrip> call() throws Exception {
        // Each run queries again from scratch, and the false argument means the cursor is used
        // directly rather than copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the column order of SELECT * does
          // not matter, but a missing column throws.
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfPolyline = CursorUtil.getColumnIndexOrThrow(_cursor, "polyline");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avgSpeed");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
          final int _cursorIndexOfEnergyConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "energyConsumption");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
          final int _cursorIndexOfSocs = CursorUtil.getColumnIndexOrThrow(_cursor, "socs");
          final int _cursorIndexOfSpeeds = CursorUtil.getColumnIndexOrThrow(_cursor, "speeds");
          final int _cursorIndexOfTorques = CursorUtil.getColumnIndexOrThrow(_cursor, "torques");
          final int _cursorIndexOfCadences = CursorUtil.getColumnIndexOrThrow(_cursor, "cadences");
          final int _cursorIndexOfPowers = CursorUtil.getColumnIndexOrThrow(_cursor, "powers");
          final int _cursorIndexOfRiderPowers = CursorUtil.getColumnIndexOrThrow(_cursor, "riderPowers");
          // The capacity is the row count, and with no stored trips the result is an empty list
          // rather than null.
          final List<RecordedTrip> _result = new ArrayList<RecordedTrip>(_cursor.getCount());
          // The cursor starts before the first row, so the first moveToNext lands on row one.
          while(_cursor.moveToNext()) {
            final RecordedTrip _item = new RecordedTrip();
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.polyline = _cursor.getString(_cursorIndexOfPolyline);
            _item.duration = _cursor.getInt(_cursorIndexOfDuration);
            _item.distance = _cursor.getInt(_cursorIndexOfDistance);
            _item.avgSpeed = _cursor.getDouble(_cursorIndexOfAvgSpeed);
            _item.maxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
            _item.energyConsumption = _cursor.getDouble(_cursorIndexOfEnergyConsumption);
            _item.times = RecordedTripConverters.toIntegers(_cursor.getString(_cursorIndexOfTimes));
            _item.socs = RecordedTripConverters.toIntegers(_cursor.getString(_cursorIndexOfSocs));
            _item.speeds = RecordedTripConverters.toDoubles(_cursor.getString(_cursorIndexOfSpeeds));
            _item.torques = RecordedTripConverters.toDoubles(_cursor.getString(_cursorIndexOfTorques));
            _item.cadences = RecordedTripConverters.toDoubles(_cursor.getString(_cursorIndexOfCadences));
            _item.powers = RecordedTripConverters.toDoubles(_cursor.getString(_cursorIndexOfPowers));
            _item.riderPowers = RecordedTripConverters.toDoubles(_cursor.getString(_cursorIndexOfRiderPowers));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is freed even when a converter throws partway through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every rerun reuses the pooled query object, so it goes back to Room's pool only when
        // this callable is garbage collected.
        _statement.release();
      }
    });
  }
}

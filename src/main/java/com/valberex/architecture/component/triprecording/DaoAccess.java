/*
 * Room data-access contract for the RecordedTrip table: trips are inserted, observed as a list
 * ordered by start time, and deleted either one at a time by start time or all at once.
 */
package com.valberex.architecture.component.triprecording;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valberex.architecture.component.triprecording.domain.RecordedTrip;

import java.util.List;

/**
 * Trips waiting for upload, keyed by their start time.
 */
@Dao
public interface DaoAccess {

    /**
     * A trip whose startTime is already stored overwrites that row instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTrip(RecordedTrip recordedTrip);

    /**
     * The LiveData runs the query again whenever the table changes while it is observed.
     */
    @Query("SELECT * FROM RecordedTrip ORDER BY startTime")
    LiveData<List<RecordedTrip>> fetchAllTasks();

    @Query("DELETE FROM RecordedTrip")
    void deleteAll();

    @Query("DELETE FROM RecordedTrip WHERE startTime = :startTime")
    void deleteTrip(long startTime);
}

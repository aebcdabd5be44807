/*
 * Declares a Room database of RecordedTrip rows at schema version 1 without an exported schema;
 * rows are reached through the DaoAccess that doaAccess returns.
 */
package com.valberex.architecture.component.triprecording;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.valberex.architecture.component.triprecording.domain.RecordedTrip;

/**
 * Local cache of trips whose upload failed.
 */
@Database(entities = {RecordedTrip.class}, version = 1, exportSchema = false)
public abstract class TripLocalDatabase extends RoomDatabase {
    public abstract DaoAccess doaAccess();
}

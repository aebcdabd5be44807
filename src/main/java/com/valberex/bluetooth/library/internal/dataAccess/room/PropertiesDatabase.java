package com.valberex.bluetooth.library.internal.dataAccess.room;

import androidx.room.RoomDatabase;

/**
 * The local store of configs, property values, modules and data frames. Its implementation is
 * PropertiesDatabase_Impl (schema version 5), found by Room by its name.
 */
public abstract class PropertiesDatabase extends RoomDatabase {
    public abstract PropertiesDao propertiesDao();
}

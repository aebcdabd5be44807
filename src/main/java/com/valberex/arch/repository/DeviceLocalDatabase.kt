package com.valberex.arch.repository

import androidx.room.RoomDatabase

/**
 * Room database of the tyre-pressure devices (tables Device and DeviceValue).
 */
abstract class DeviceLocalDatabase : RoomDatabase() {
    abstract fun doaAccess(): DeviceDao?
}

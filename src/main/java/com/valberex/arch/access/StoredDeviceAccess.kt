/*
 * Caches devices and per-device values in a Room database, with writes run on the io scheduler.
 * setUp must run first, because every other method dereferences the database with !!. Write
 * subscriptions are added to disposables from BaseAccess. Reads return Room observables cut to
 * their first emission.
 */
package com.valberex.arch.access

import android.content.Context
import androidx.room.Room
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import com.valberex.arch.repository.BaseAccess
import com.valberex.arch.repository.DeviceLocalDatabase
import com.valberex.architecture.Utils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

class StoredDeviceAccess : BaseAccess() {

    companion object {
        private const val DB_NAME = "device_database"
    }

    /**
     * Stays null until setUp builds it, so earlier calls fail with a NullPointerException.
     */
    private var database : DeviceLocalDatabase? = null

    /**
     * Replaces the stored devices: one chain on the io scheduler clears the table, then inserts
     * each device in turn.
     */
    fun store(d: ArrayList<Device>) {
        // Completable.concat subscribes to its sources in order, so the delete finishes before any
        // insert starts; an empty list just clears the table.
        disposables.add(Completable.concat(listOf(this.deleteAll()) + d.map { saveToDb(it) })
                .subscribeOn(Schedulers.io())
                .subscribe())
    }


    private fun saveToDb(device: Device): Completable {
        Utils.logd("Saving trip to DB > $device")
        return Completable.fromAction {
            database!!.doaAccess()!!.insertDevice(device)
        }
    }

    private fun deleteAll(): Completable {
        return Completable.fromAction {
            database!!.doaAccess()!!.deleteAllDevices()
        }
    }

    fun getCachedValues(): Observable<List<DeviceValue>> {
        return database!!.doaAccess()!!.fetchAllDevicesValues()
                .take(1)
    }

    fun setUp(context: Context) {
        // If the schema version changes and no migration is given, the tables are dropped and
        // recreated, losing cached devices and values.
        database = Room.databaseBuilder(context, DeviceLocalDatabase::class.java, DB_NAME).fallbackToDestructiveMigration().build()
    }

    fun getAllDevices(): Observable<ArrayList<Device>> {
        return database!!.doaAccess()!!.fetchAllDevices().map { devices -> ArrayList<Device>(devices) }.take(1)
    }

    fun deleteDeviceValue(deviceId: String)
    {
        disposables.add(Completable.fromAction {
            database!!.doaAccess()!!.deleteDevicesValue(deviceId)
        }
                .subscribeOn(Schedulers.io())
                .subscribe())
    }

    fun storeCacheValues(value: HashMap<String, DeviceValue>) {

        disposables.add(Observable.just(value)
                .flatMapIterable { it.entries }
                .observeOn(Schedulers.io())
                .subscribe(Consumer {
                    database!!.doaAccess()!!.insertDeviceValue(it.value)
                })
        )
    }
}

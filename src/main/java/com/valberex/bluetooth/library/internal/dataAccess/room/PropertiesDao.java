/*
 * Declares the Room reads and writes for the library's stored device data: one config row per
 * device serial, any number of module frames per serial, device info and modules keyed by address,
 * and four property tables keyed by module serial plus property name. Most reads return an RxJava
 * Maybe, while getStoredDeviceInfo and getModule return a plain object. Every insert uses REPLACE,
 * so a row with the same primary key is deleted and written again.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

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

import java.util.List;

@Dao
public interface PropertiesDao {
	//CMBTConfigImp
	@Nullable
	@Query("SELECT * FROM CMBTConfigImp WHERE deviceSerial = :deviceSerial")
	Maybe<CMBTConfigImp> getConfig(String deviceSerial);

	@Nullable
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertConfig(CMBTConfigImp configImp);

	//ModuleFrame
	@Nullable
	@Query("SELECT * FROM ModuleFrame WHERE deviceSerial = :deviceSerial")
	Maybe<List<ModuleFrame>> getModuleFrames(String deviceSerial);

	/**
	 * ModuleFrame's only key is the autoincrement id, not deviceSerial, so many frames can share
	 * one serial. getModuleFrames returns all of them, and dropModuleFrames deletes all of them.
	 */
	@Nullable
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertModuleFrame(ModuleFrame moduleFrame);

	/**
	 * The delete is deferred and runs only when the returned Completable is subscribed to.
	 */
	@Nullable
	@Query("Delete FROM ModuleFrame WHERE deviceSerial = :deviceSerial")
	Completable dropModuleFrames(String deviceSerial);

	//StoredConfigDeviceInfo
	@Nullable
	@Query("SELECT * FROM DeviceInfo WHERE address = :address")
	DeviceInfo getStoredDeviceInfo(String address);

	@Nullable
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertStoredConfigDeviceInfo(DeviceInfo moduleFrame);

	//CMBTCharacteristicImp
	@Nullable
	@Query("SELECT * FROM CMBTCharacteristicImp WHERE moduleSerial = :moduleSerial AND name = :name")
	Maybe<CMBTCharacteristicImp> getCharacteristic(String moduleSerial, String name);

	/**
	 * The key is the pair (moduleSerial, name), which is the same pair getCharacteristic looks up.
	 * An insert therefore overwrites the stored entry for that module and name. The metadata,
	 * setting and diagnostics inserts below work the same way on their own tables.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertCharacteristic(CMBTCharacteristicImp characteristic);

	//CMBTMetadataImp
	@Nullable
	@Query("SELECT * FROM CMBTMetadataImp WHERE moduleSerial = :moduleSerial AND name = :name")
	Maybe<CMBTMetadataImp> getMetadata(String moduleSerial, String name);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertMetadata(CMBTMetadataImp cmbtMetadataImp);

	//CMBTSettingImp
	@Nullable
	@Query("SELECT * FROM CMBTSettingImp WHERE moduleSerial = :moduleSerial AND name = :name")
	Maybe<CMBTSettingImp> getSetting(String moduleSerial, String name);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertSetting(CMBTSettingImp cmbtSettingImp);

	//CMBTDiagnosticsImp
	@Nullable
	@Query("SELECT * FROM CMBTDiagnosticsImp WHERE moduleSerial = :moduleSerial AND name = :name")
	Maybe<CMBTDiagnosticsImp> getDiagnostics(String moduleSerial, String name);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertDiagnostic(CMBTDiagnosticsImp cmbtSettingImp);

	//CMBTModuleImp
	@Nullable
	@Query("SELECT * FROM CMBTModuleImp WHERE address = :address")
	CMBTModuleImp getModule(String address);

	/**
	 * Emits the SQLite row id of the written row. An existing row with the same address is
	 * replaced.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	Maybe<Long> insertCMBTModuleImp(CMBTModuleImp cmbtModuleImp);

	/**
	 * Has no filter, so it returns every stored module.
	 */
	@Nullable
	@Query("SELECT * FROM CMBTModuleImp")
	Maybe<List<CMBTModuleImp>> getAllModules();
}

/*
 * Caches configs, properties, module frames and modules in a Room database, while
 * SharedPreferences records when each serial's config was last stored. Config and characteristic
 * writes and reads depend on cachingEnabled. Metadata, setting and diagnostic reads depend on
 * valueCachingEnabled, which this class only reads, so they always return Maybe.never(), a Maybe
 * that neither emits nor completes. Module frame and module calls ignore both flags.
 */
package com.valberex.bluetooth.library.internal.dataAccess;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.valberex.bluetooth.library.internal.dataAccess.room.PropertiesDatabase;
import com.valberex.bluetooth.library.internal.repository.ModuleFrame;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;
import com.valberex.bluetooth.library.internal.types.DeviceInfo;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.List;

public class DataStoreAccess {

    private final PropertiesDatabase propertiesDatabase;
    private final SharedPreferences prefs;
    /**
     * Defaults to true; setCachingEnabled is its only setter here.
     */
    private boolean cachingEnabled = true;
    private boolean valueCachingEnabled = false;

    public DataStoreAccess(Context context) {
        prefs = context.getSharedPreferences("CONFIG_PREFRENCES", Context.MODE_PRIVATE);
        // allowMainThreadQueries permits the synchronous DAO calls here on any thread.
        // fallbackToDestructiveMigration wipes the cache, instead of failing, when the schema
        // version changes without a migration.
        propertiesDatabase =
                Room.databaseBuilder(context, PropertiesDatabase.class, "properties_cache_db")
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build();
    }

    /**
     * Nothing is written when caching is off. Otherwise the timestamp is saved under
     * CONFIG_JSON_STORE_DATE plus the config's serial, and apply writes it asynchronously.
     */
    public void storeCachedConfig(CMBTConfigImp config, DeviceInfo lastTimeDeviceInfo) {
        if (cachingEnabled) {
            propertiesDatabase.propertiesDao().insertConfig(config);
            propertiesDatabase.propertiesDao().insertStoredConfigDeviceInfo(lastTimeDeviceInfo);
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong("CONFIG_JSON_STORE_DATE" + config.getDeviceSerial(), Util.getNow());
            prefsEditor.apply();
        }
    }

    public Maybe<CMBTConfigImp> getCachedConfig(final String serial, DeviceInfo lastTimeDeviceInfo) {
        if (cachingEnabled) {
            return propertiesDatabase.propertiesDao().getConfig(serial);
        } else {
            // A disabled cache yields a Maybe that never signals, so a caller waiting on it alone
            // never proceeds.
            return Maybe.never();
        }
    }

    public DeviceInfo getStoredConfigDeviceInfo(final String serial) {
        if (cachingEnabled) {
            return propertiesDatabase.propertiesDao().getStoredDeviceInfo(serial);
        } else {
            // An empty DeviceInfo rather than null is returned when caching is off.
            return new DeviceInfo();
        }
    }


    public long configLastUpdated(final String serial) {
        if (cachingEnabled) {
            // The same fallback is returned when no timestamp was stored and when caching is off.
            return prefs.getLong("CONFIG_JSON_STORE_DATE" + serial, 36288001);
        } else {
            return 36288001;
        }
    }

    public void storeCharacteristic(final CMBTCharacteristicImp property) {
        if (cachingEnabled) {
            propertiesDatabase.propertiesDao().insertCharacteristic(property);
        }
    }

    public void storeSetting(final CMBTSettingImp property) {
        if (cachingEnabled) {
            propertiesDatabase.propertiesDao().insertSetting(property);
        }
    }

    public void storeMetadata(final CMBTMetadataImp property) {
        if (cachingEnabled) {
            propertiesDatabase.propertiesDao().insertMetadata(property);
        }
    }

    public void storeDiagnostic(final CMBTDiagnosticsImp property) {
        if (cachingEnabled) {
            propertiesDatabase.propertiesDao().insertDiagnostic(property);
        }
    }

    public Maybe<CMBTCharacteristicImp> getCharacteristic(String address, String name) {
        if (cachingEnabled) {
            // The DAO takes the name before the address, the reverse of this method's parameters.
            return propertiesDatabase.propertiesDao().getCharacteristic(name, address);
        } else {
            return Maybe.never();
        }
    }

    public Maybe<CMBTMetadataImp> getMetadata(String address, String name) {
        if (valueCachingEnabled) {
            return propertiesDatabase.propertiesDao().getMetadata(name, address);
        } else {
            return Maybe.never();
        }
    }

    public Maybe<CMBTSettingImp> getSetting(String address, String uniqueId) {
        if (valueCachingEnabled) {
            return propertiesDatabase.propertiesDao().getSetting(uniqueId, address);
        } else {
            return Maybe.never();
        }
    }

    public Maybe<CMBTDiagnosticsImp> getDiagnostics(String address, String uniqueId) {
        if (valueCachingEnabled) {
            return propertiesDatabase.propertiesDao().getDiagnostics(uniqueId, address);
        } else {
            return Maybe.never();
        }
    }

    public void storeModuleFrame(ModuleFrame moduleFrame) {
        // Frames are stored even when caching is disabled.
        propertiesDatabase.propertiesDao().insertModuleFrame(moduleFrame);
    }

    public Maybe<List<ModuleFrame>> getModuleFrames(String moduleAddress, int fileSelected) {
        // Returns every frame stored for the module address.
        return propertiesDatabase.propertiesDao().getModuleFrames(moduleAddress);
    }

    public void invalidateConfig(String deviceSerial) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // Writes 0 rather than removing the key, so configLastUpdated then returns 0 instead of
        // its fallback.
        prefsEditor.putLong("CONFIG_JSON_STORE_DATE" + deviceSerial, 0);
        prefsEditor.apply();
    }

    public void setCachingEnabled(final boolean shouldUseLocalConfigs) {
        // Only cachingEnabled changes; the value-cache reads stay disabled.
        cachingEnabled = shouldUseLocalConfigs;
    }


    public Completable dropModuleFrames(String deviceSerial) {
        return propertiesDatabase.propertiesDao().dropModuleFrames(deviceSerial);
    }

    /**
     * A synchronous lookup that relies on main-thread queries being allowed.
     */
    public CMBTModuleImp getModule(String deviceSerial) {
        return propertiesDatabase.propertiesDao().getModule(deviceSerial);
    }

    public Maybe<Long> insertModule(CMBTModuleImp module) {
        return propertiesDatabase.propertiesDao().insertCMBTModuleImp(module);
    }

    public Maybe<List<CMBTModuleImp>> getAllModules() {
        return propertiesDatabase.propertiesDao().getAllModules();
    }
}

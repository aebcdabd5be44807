package com.valberex.bluetooth.library.internal.presentation;

import com.valberex.bluetooth.library.internal.dataAccess.DataStoreAccess;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;

import io.reactivex.schedulers.Schedulers;

/**
 * Remembers the modules found by scans in the module table (a module already stored is kept).
 */
public class ModuleCache {
    private final DataStoreAccess dataStoreAccess;

    public ModuleCache(DataStoreAccess dataStoreAccess) {
        this.dataStoreAccess = dataStoreAccess;
    }

    public void addModule(CMBTModuleImp module) {
        dataStoreAccess.insertModule(module).subscribeOn(Schedulers.io()).subscribe(id -> {
        }, Throwable::printStackTrace);
    }
}

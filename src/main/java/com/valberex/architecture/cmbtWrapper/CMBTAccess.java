/*
 * Gives access to the Bluetooth scanner and to a service for the selected module. The selection
 * lives in a BehaviorSubject, so subscribers get the current state at once and then every change.
 * getService emits only while a module is set. It creates the service on the first such emission
 * and reuses it until clearService is called. Clearing the module does not drop a cached service.
 */
package com.valberex.architecture.cmbtWrapper;

import android.content.Context;
import android.util.Pair;

import com.valberex.architecture.Utils;
import com.valberex.bluetooth.library.CMBTFactory;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.CMBTScanner;
import com.valberex.bluetooth.library.CMBTService;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class CMBTAccess {

    /**
     * Must be set through setContext before getScanner or getService's mapping runs; otherwise
     * context() throws.
     */
    private Context con;

    private Context context() {
        if (con == null) throw new RuntimeException("Context not set");
        return con;
    }

    public void setContext(Context context) {
        con = context;
    }


    private CMBTService cmbtService = null;
    private CMBTScanner cmbtScanner;

    // first: whether a module is set, second: the module itself
    private final BehaviorSubject<Pair<Boolean, CMBTModule>> moduleSetModuleObject = BehaviorSubject.createDefault(new Pair<>(false, null));


    public CMBTScanner getScanner() {
        if (cmbtScanner == null) {
            cmbtScanner = CMBTFactory.getScanner(context());
        }
        return cmbtScanner;
    }

    public Observable<CMBTService> getService() {
        // The filter drops (false, null) states, so subscribers wait until setModule has been
        // called.
        return moduleSetModuleObject.filter(booleanCMBTModulePair -> booleanCMBTModulePair.first).map(booleanCMBTModulePair -> {
            if (cmbtService == null) {
                CMBTModule module = booleanCMBTModulePair.second;
                // Reached when a module was published as set but is null. The exception becomes an
                // error on the returned stream.
                if (module == null) throw new RuntimeException("Module is null");
                cmbtService = CMBTFactory.getService(context(), module);
                cmbtService.setLoggingEnabled(true);
            }
            return cmbtService;
        });
    }

    public boolean isModuleSet() {
        // getValue is never null here, because the subject starts with a default pair.
        return moduleSetModuleObject.getValue().first;
    }

    public CMBTModule getModule() {
        return moduleSetModuleObject.getValue().second;
    }


    public void clearService() {
        cmbtService = null;
    }

    public void clearModule() {
        moduleSetModuleObject.onNext(new Pair<>(false, null));
    }

    public void setModule(CMBTModuleImp cmbtModule) {
        moduleSetModuleObject.onNext(new Pair<>(true, cmbtModule));
    }

    public Observable<Boolean> readyToConnect() {

        // Emits the current flag on subscribe and again on every setModule or clearModule,
        // including repeats of the same value.
        return moduleSetModuleObject
                .doOnNext(booleanCMBTModulePair -> Utils.logd("moduleSetModuleObject : " + booleanCMBTModulePair.first))
                .map(module -> module.first);
    }
}

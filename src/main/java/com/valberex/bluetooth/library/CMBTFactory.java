package com.valberex.bluetooth.library;

import android.content.Context;

import com.valberex.bluetooth.library.internal.presentation.CMBTScannerImp;
import com.valberex.bluetooth.library.internal.presentation.CMBTServiceImp;
import com.valberex.bluetooth.library.internal.system.injection.AppComponent;
import com.valberex.bluetooth.library.internal.system.injection.AppModule;
import com.valberex.bluetooth.library.internal.system.injection.DaggerAppComponent;

/**
 * Entry point of the library. Each scanner and each service gets its own component, so a
 * service's Bluetooth link and scans are its own.
 */
public final class CMBTFactory {

    private CMBTFactory() {
    }

    public static CMBTScanner getScanner(Context context) {
        CMBTScannerImp scanner = new CMBTScannerImp(context);
        scanner.inject(component(context));
        return scanner;
    }

    public static CMBTService getService(Context context, CMBTModule module) {
        CMBTServiceImp service = new CMBTServiceImp(module);
        service.inject(component(context));
        return service;
    }

    private static AppComponent component(Context context) {
        return DaggerAppComponent.builder().appModule(new AppModule(context.getApplicationContext())).build();
    }
}

package com.valberex.bluetooth.library;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that flashes firmware files onto the module. It shows no notifications
 * (the update is started with notifications disabled), so it has no activity to open.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}

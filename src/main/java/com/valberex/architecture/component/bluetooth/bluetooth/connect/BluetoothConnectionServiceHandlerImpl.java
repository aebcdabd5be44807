/*
 * Binds and unbinds the Bluetooth connection service. The radio state model and setVehicleChipId
 * both drive bluetoothConnectionBinder, which binds when the radio is on and a chip id is set and
 * unbinds otherwise. Each bind arms a ten-second timeout; a true connection state cancels it, and
 * if it fires it flags failure and unbinds. On link loss the service is unbound and rebound after
 * 500 ms. serviceStarted keeps the binder listener from binding twice or unbinding when not bound,
 * and all delayed work runs on one Handler.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionService;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceImpl_;
import com.valberex.architecture.component.bluetooth.bluetooth.connect.service.BluetoothConnectionServiceListener;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothConnectionStateModel;
import com.valberex.architecture.component.bluetooth.bluetooth.model.BluetoothRadioStateModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class BluetoothConnectionServiceHandlerImpl implements BluetoothConnectionServiceListener, BluetoothConnectionServiceHandler {

    private static final long CONNECTION_RETRY_TIMEOUT_ON_LINKLOSS = 500;
    /**
     * 10 seconds, i.e. 10,000 ms for a bind to reach a connected state.
     */
    private static final long CONNECTION_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    @RootContext
    Context context;
    @Bean
    BluetoothConnectionStateModel bluetoothConnectionStateModel;
    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedStateModel;
    @Bean
    BluetoothRadioStateModel bluetoothRadioStateModel;

    private BluetoothConnectionService bluetoothConnectionService;
    private String vehicleChipId;
    /**
     * True from the bindService call until stopService; it does not wait for onServiceConnected.
     */
    private boolean serviceStarted;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this bean.
     */
    private Handler handler = new Handler();

    @AfterInject
    void afterInject() {
        bluetoothRadioStateModel.addListener(bluetoothConnectionBinder);
        bluetoothConnectionStateModel.addListener(new ObservableListener() {
            @Override
            public void onDataChanged() {
                // A reported connection cancels the pending timeout, so a successful attempt is
                // not later flagged as failed.
                if (bluetoothConnectionStateModel.getData()) {
                    handler.removeCallbacks(connectionTimeoutRunnable);
                }
            }
        });
    }

    private void startService() {
        Log.i("BluetoothService", "startService()");
        // The failure flag is cleared at every attempt so observers see a fresh try.
        bluetoothConnectionFailedStateModel.setData(false);
        context.bindService(
                BluetoothConnectionServiceImpl_ // The generated Service class ends with an underscore
                        .intent(context)
                        .extra("com.valberex.architecture.component.bluetooth.bluetooth.connect.service.EXTRA_CHIP_ID", vehicleChipId)
                        .get(), serviceConnection, Context.BIND_AUTO_CREATE
        );
        // Removing before posting leaves a single pending timeout even when startService runs
        // again before the last one fired.
        handler.removeCallbacks(connectionTimeoutRunnable);
        handler.postDelayed(connectionTimeoutRunnable, CONNECTION_TIMEOUT);
        serviceStarted = true;
    }

    /**
     * unbindService throws IllegalArgumentException when not bound, so callers check
     * serviceStarted first. A pending timeout is removed; a pending retry is left in place.
     */
    private void stopService() {
        Log.i("BluetoothService", "stopService()");
        handler.removeCallbacks(connectionTimeoutRunnable);
        context.unbindService(serviceConnection);
        bluetoothConnectionService = null;
        serviceStarted = false;
    }

    /**
     * Shared by the radio state model and setVehicleChipId, so both changes re-evaluate binding
     * the same way.
     */
    private ObservableListener bluetoothConnectionBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (bluetoothRadioStateModel.getData() && vehicleChipId != null) {
                if (serviceStarted) {
                    return;
                }
                startService();
            } else {
                // Radio off or chip id cleared: a pending link-loss retry is cancelled so it
                // cannot rebind afterwards.
                handler.removeCallbacks(linklossRetryRunnable);
                if (!serviceStarted) {
                    return;
                }
                stopService();
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i("BluetoothService", "onServiceConnected()");
            // cast the IBinder and get the service instance
            BluetoothConnectionServiceImpl.BluetoothConnectServiceBinder binder = (BluetoothConnectionServiceImpl.BluetoothConnectServiceBinder) service;
            // Registering this handler on the service routes its link-loss and characteristic
            // callbacks here.
            bluetoothConnectionService = binder.getService();
            bluetoothConnectionService.addListener(BluetoothConnectionServiceHandlerImpl.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only logged; bluetoothConnectionService and serviceStarted keep their values.
            Log.i("BluetoothService", "onServiceDisconnected()");
        }
    };

    private Runnable linklossRetryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("BluetoothService", "linkloss retry runnable");
            startService();
        }
    };

    private Runnable connectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("BluetoothService", "connection timeout runnable");
            // The failure flag is set even when the service was already unbound by the time the
            // timeout runs.
            bluetoothConnectionFailedStateModel.setData(true);
            if (serviceStarted) {
                stopService();
            }
        }
    };

    @Override
    public void onConnectionLost() {
        // stopService leaves the retry runnable alone, so the restart scheduled below still fires
        // after 500 ms unless the binder listener cancels it first.
        if (serviceStarted) {
            stopService();
        }
        handler.postDelayed(linklossRetryRunnable, CONNECTION_RETRY_TIMEOUT_ON_LINKLOSS);
    }

    @Override
    public void retryBluetoothConnection() {
        // Binds again directly, clearing the failure flag and arming a new timeout.
        startService();
    }

    /**
     * Characteristic data is not used here; this handler reacts only to link loss.
     */
    @Override
    public void onCharacteristicChanged(String address, String uuid, byte[] dataBytes) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, byte[] dataBytes) {

    }

    @Override
    public void onCharacteristicWritten(String address, String uuid, byte[] dataBytes) {

    }

    @Override
    public void setVehicleChipId(String vehicleChipId) {
        this.vehicleChipId = vehicleChipId;
        // Re-evaluated at once: a null id unbinds a running service, and a non-null id with the
        // radio on binds. Changing from one id to another while bound returns early, so the new id
        // goes into the intent only at the next bind.
        bluetoothConnectionBinder.onDataChanged();
    }

    /**
     * Null until onServiceConnected, and again after stopService.
     */
    @Override
    public BluetoothConnectionService getBluetoothConnectionService() {
        return bluetoothConnectionService;
    }
}

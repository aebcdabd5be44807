/*
 * Links the user's vehicle to the Bluetooth wrapper and to the cloud vehicle data. After
 * injection, a filter on the voltage model watches for a reading of exactly 0.0, and if the
 * voltage is still 0.0 three seconds later it logs an analytics event. bindModels wires two
 * listeners: one copies the vehicle's data into the cloud model or clears it, and the other asks
 * the wrapper to connect by chip id. The second listener keeps one shared disposable across its
 * calls to track a single pending three-minute timer.
 */
package com.valberex.architecture.component.vehicle;

import android.content.Context;

import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel;
import com.valberex.architecture.component.vehicle.model.VehicleDataModelHasObserversModel;
import com.valberex.architecture.component.shared.Metric;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

// This component interacts with everything with a connection with the vehicle.
@EBean
public class ValberexUserVehicleComponent extends BaseComponent {
    @Bean
    UserVehicleModel userVehicleModel;

    @Bean
    VehicleCloudDataModel vehicleCloudDataModel;

    @Bean
    VehicleDataModelHasObserversModel vehicleDataModelHasObserversModel;

    @Bean
    CMBTWrapper cmbtWrapper;

    @RootContext
    Context context;

    /**
     * Starts disposed so that isDisposed() is true before any timer exists, which lets the first
     * "vehicle present but not observed" change start one.
     */
    private Disposable disconnectTimerDisposable = Disposables.disposed();

    FirebaseAnalytics firebase;
    @Override
    protected void afterInject() {
        super.afterInject();
        firebase = FirebaseAnalytics.getInstance(context);
        // The filter returns each reading unchanged and only watches it. A 0.0 reading schedules a
        // one-shot Timer that checks the wrapper's voltage again after 3000 ms, so a zero that
        // persists logs startup_I2C_failure, while a zero that recovers within that time logs
        // nothing.
        cmbtWrapper.get(Metric.voltage).subscribe(vehicleDataModel -> vehicleDataModel.addModelFilter(data -> {
            if (data != null && data == 0.0) {
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside run ends the Timer's thread once this single task has
                        // fired.
                        t.cancel();
                        cmbtWrapper.get(Metric.voltage).subscribe(model -> {
                            Double voltage = model.getData();
                            if (voltage != null && voltage == 0.0) {
                                firebase.logEvent("startup_I2C_failure", null);
                            }
                        });
                    }
                }, 3000);
            }
            return data;
        }));
    }

    @Override
    protected void bindModels() {
        // A change in either model re-runs the connection listener, because its decision reads
        // both models.
        bind(new com.valberex.architecture.component.shared.observable.Observable[]{userVehicleModel, vehicleDataModelHasObserversModel},
                bluetoothConnectionRequestVehicleChipIdBinder);
        bind(userVehicleModel, cloudDataBinder);
    }

    private final ObservableListener cloudDataBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Clears the cloud model when there is no vehicle or the vehicle has no data payload,
            // so no stale data remains.
            if (userVehicleModel.isDataAvailable() && userVehicleModel.getData().getData()!=null)
                vehicleCloudDataModel.setData(userVehicleModel.getData().getData());
            else
                vehicleCloudDataModel.clear();
        }
    };

    private final ObservableListener bluetoothConnectionRequestVehicleChipIdBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Three cases: a vehicle with observers connects and cancels any pending timer; no
            // vehicle only cancels the timer; a vehicle without observers starts a timer unless
            // one is already pending.
            if (userVehicleModel.isDataAvailable() && vehicleDataModelHasObserversModel.getData()) {
                UserVehicle uv = userVehicleModel.getData();
                Utils.logd("bluetoothConnectionRequestVehicleChipIdBinder uv = " + uv);

                if (uv.getChipId() != null)
                    cmbtWrapper.setVehicleChipIdConnect(uv.getChipId(), uv.getName());
                else
                    Utils.loge("Can not setVehicleChipId uv.getChipId is null");

                // Disposing an already disposed Disposable does nothing, so this is harmless when
                // no timer is pending.
                disconnectTimerDisposable.dispose();
            } else if (!userVehicleModel.isDataAvailable()) {
                Utils.logd("accept: disonnecting");
                disconnectTimerDisposable.dispose();
            } else if (disconnectTimerDisposable.isDisposed()) {
                // The timer emits once after three minutes, and its only action is the log call.
                // Running this branch again while the timer is pending does not restart it.
                disconnectTimerDisposable = Observable.timer(3, TimeUnit.MINUTES).subscribe(aLong -> Utils.logd("accept: disonnecting."));
            }
        }
    };
}

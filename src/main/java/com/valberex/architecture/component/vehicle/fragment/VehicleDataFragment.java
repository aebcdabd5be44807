/*
 * Drives a vehicle dashboard screen. It inflates a day or night themed layout and binds
 * navigation, trip, pairing, bluetooth and cloud models to listeners that format values and push
 * them into the presenter. Live vehicle values arrive as a metric map from
 * cmbtWrapper.getAllMetricMap(), and each entry is routed either to a dedicated icon binder or to
 * updatePresenterData, which uses getLocalizedValue and getLocalizedUnit to build display text.
 * Button clicks read the current value once, ask vehicleConfigModel for the next value and write
 * it back through cmbtWrapper. Subscriptions go through addDisposable, and a one-second Timer,
 * started in onResume and cancelled in onStop, drives the clock.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel;
import com.valberex.architecture.component.displaysettings.model.NightStateModel;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.repository.domain.VehicleCloudData;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel;
import com.valberex.architecture.standinModels.BluetoothRadioStateModel;
import com.valberex.architecture.standinModels.Characteristic;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.standinModels.Unit;
import com.valberex.architecture.standinModels.VehicleConfigModel;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.view.vehicledata.VehicleDataView;
import com.valberex.bluetooth.library.CMBTCharacteristic;
import com.valberex.bluetooth.library.CMBTProperty;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements VehicleDataViewListener so the view's button callbacks arrive in the on...Clicked
 * methods below; afterViews registers this fragment as that listener.
 */
public class VehicleDataFragment extends BaseControllerFragment<VehicleDataFragmentListener, VehicleDataViewPresenter>
        implements VehicleDataViewListener {

    /**
     * Models and services read by the listeners and click handlers; nothing in this class assigns
     * them, so they must be set before onCreateView and bindModels run, since both dereference
     * them straight away.
     */
    VehicleConfigModel vehicleConfigModel;
    VehicleCloudDataModel vehicleCloudDataModel;
    NetworkStateModel networkStateModel;
    NightStateModel  nightStateModel;
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedModel;
    BluetoothRadioStateModel bluetoothRadioStateModel;
    NavigationInfoModel navigationInfoModel;
    NavigationStateModel navigationStateModel;
    UserVehicleModel userVehicleModel;
    BluetoothManager bluetoothManager;
    TripRecordingStateModel tripRecordingStateModel;
    TripRecordingModel tripRecordingModel;
    HeaderHelper headerHelper;
    CMBTWrapper cmbtWrapper;
    SessionModel sessionModel;
    VolleyHandler volleyHandler;
    ReconnectNotificationHelper reconnectNotificationHelper;
    ValberexUserVehicleDataParserComponent userVehicleDataParserComponent;
    WritableBluetoothCharacteristicModel writableBluetoothCharacteristicModel;

    private ObservableListener lightsListener;
    /**
     * Non-null only between onResume and onStop; onResume replaces it each time and onStop clears
     * it.
     */
    private Timer timer;
    /**
     * Formats as 24-hour hours and minutes, e.g. 14:05; millisToEta is its only user.
     */
    private static final SimpleDateFormat ETA_DATE_FORMAT = new SimpleDateFormat("HH:mm");

    CompositeDisposable binderDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutInflater localInflater;
        // The night flag chooses the dark theme. Wrapping the context applies the theme only to
        // views inflated through localInflater, without changing the activity's theme.
        if (nightStateModel.getData()) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex_Dark);
            localInflater = LayoutInflater.from(themedContext);
        } else {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.Theme_Valberex);
            localInflater = LayoutInflater.from(themedContext);
        }
        // With a null parent the root view is returned unattached, and no layout params from a
        // container are applied to it.
        return localInflater.inflate(R.layout.view_vehicle_data, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // a resume without a stop in between would otherwise leave the previous timer running
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The clock ticks every 1000 ms, starting at once, on the Timer's own thread, and each
        // update is posted to the main thread. The presenter check covers updates that run while
        // no presenter is attached.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Each update reads getPresenter() once on the main thread and uses that instance.
                AndroidSchedulers.mainThread().scheduleDirect(() -> {
                    final VehicleDataViewPresenter presenter = getPresenter();
                    if (presenter != null) {
                        presenter.updateClock(unitPrinter.printTime());
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Covers a stop that was not preceded by a resume, where no timer exists.
        if(timer == null){
            return;
        }

        // purge drops cancelled tasks and cancel ends the timer thread; setting the field to null
        // lets the next onResume start a fresh timer.
        timer.purge();
        timer.cancel();
        timer = null;
    }

    /**
     * Casts the root view to VehicleDataView, so the layout's root must be of that type;
     * requireNonNull throws if this runs before the view exists.
     */
    void afterViews() {
        View view = getView();
        Objects.requireNonNull(view);
        ((VehicleDataView) view).setListener(this);
    }

    @Override
    protected void bindModels() {
        // Where an array of models is bound, one listener serves all of them, and that listener
        // reads every model in the array each time it runs.
        bind(new Observable[]{navigationStateModel, navigationInfoModel}, navigationDataBinder);
        bind(new Observable[]{tripRecordingStateModel, tripRecordingModel}, tripRecordingDataBinder);
        bind(userVehicleModel, userVehicleBinder);
        bind(bluetoothRadioStateModel, bluetoothRadioStateBinder);
        bind(new Observable[]{bluetoothAuthenticationStateModel, bluetoothConnectionFailedModel}, bluetoothConnectionStateBinder);

        // These two listeners are run once directly rather than bound to a model; each one
        // subscribes to the characteristic lookup itself, so later configuration changes still
        // reach the presenter.
        assistButtonStateBinder.onDataChanged();
        lightButtonStateBinder.onDataChanged();
        setupLockStateBinder();
        setupAvailableMetrics();

        bind(vehicleCloudDataModel, cloudSocBinder);

        // The reconnect helper needs the hosting activity; getActivity() is read at bind time.
        reconnectNotificationHelper.bind(getActivity());

        // Every emission of the metric map binds every entry again. Known metrics go to their icon
        // or value binders, which are also run once at once so the screen is filled without
        // waiting for a change; any other metric gets a listener that formats its current value.
        addDisposable(cmbtWrapper.getAllMetricMap().subscribe(metricVehicleDataModelMap -> {
            Set<Map.Entry<Metric, VehicleDataModel>> set = metricVehicleDataModelMap.entrySet();

            Utils.logd("VehicleDataFragment bindModels called with "+set);

            for (final Map.Entry<Metric, VehicleDataModel> entry : set) {
                switch (entry.getKey()) {
                    case lock_state:
                        bind(entry.getValue(), lockButtonIconBinder);
                        break;
                    // speed_mode falls through to lights, so a change of either value reruns the
                    // light icon binder, which also refreshes the speed mode button.
                    case speed_mode:
                    case lights:
                        bind(entry.getValue(), lightButtonIconBinder);
                        lightButtonIconBinder.onDataChanged();
                        break;
                    case assist_level:
                        // The assist level model drives both the assist icon and rangeBinder, so
                        // the range text is read again from cmbtWrapper whenever the assist level
                        // changes.
                        bind(entry.getValue(), assistLevelIconBinder, rangeBinder);
                        assistLevelIconBinder.onDataChanged();
                        break;
                    case state_of_charge:
                        bind(entry.getValue(), stateOfChargeBinder);
                        stateOfChargeBinder.onDataChanged();
                        break;
                    case range:
                        bind(entry.getValue(), rangeBinder);
                        rangeBinder.onDataChanged();
                        break;
                    default:
                        // The lambda reads entry.getValue().getData() on each change, not at bind
                        // time; for example a voltage of 36.0 is sent through the voltage branch
                        // of getLocalizedValue and shown with the voltage unit.
                        bind(entry.getValue(), () -> updatePresenterData(entry.getKey(), entry.getValue().getData() ));
                }
            }
        }));

        // Reruns whenever the bluetooth authentication state or the session changes, so a cloud
        // fetch can start once a session exists and the bluetooth link is not authenticated.
        bind(new Observable[]{bluetoothAuthenticationStateModel, sessionModel}, cloudDataUpdateBinder);
    }

    private final ObservableListener availableMetricsBinder = new ObservableListener() {
        @Override public void onDataChanged() {
        }
    };
    private final ObservableListener lockStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (vehicleConfigModel.getCharacteristicByMetric(Metric.lock_state) != null) {
                getPresenter().showLockState();
            } else {
                getPresenter().hideLockState();
            }
        }
    };

    private void setupAvailableMetrics(){
        Utils.logd(" getCharacteristics calling " );
        addDisposable(vehicleConfigModel.getCharacteristics().
                subscribe(characteristics -> {
                    Utils.logd(" getCharacteristics response " +characteristics);
                    // An empty characteristic list is passed on as null rather than as an empty
                    // list.
                    if(characteristics.isEmpty()) {
                        getPresenter().showAvailableMetrics(null);
                    } else {
                        List<Metric> metrics = new ArrayList<Metric>();
                        // If collecting metrics throws part way, the error is logged and the
                        // metrics gathered before the failure are still shown.
                        try {
                            for (Characteristic characteristic : characteristics) {
                                metrics.add(characteristic.getMetric());
                            }
                        } catch (Exception exception) {
                            Utils.loge("getCharacteristics " + exception);
                            exception.printStackTrace();
                        }
                        Utils.logd("getCharacteristics response calling  getPresenter().showAvailableMetrics");
                        getPresenter().showAvailableMetrics(metrics);
                    }
                }));
    }

    private void setupLockStateBinder(){
        // Results are delivered on the main thread; a non-null characteristic for lock_state shows
        // the lock control and a null one hides it.
        addDisposable(vehicleConfigModel.getCharacteristicByMetric(Metric.lock_state).observeOn(AndroidSchedulers.mainThread()).subscribe(characteristic -> {
            if(characteristic != null){
                getPresenter().showLockState();
            } else {
                getPresenter().hideLockState();
            }
        }));
    }
    private final ObservableListener assistButtonStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            addDisposable(vehicleConfigModel.getCharacteristicByMetric(Metric.assist_level).subscribe(characteristic -> {
                // Three outcomes: a writable characteristic enables the button, a present but not
                // writable one disables it, and a missing one hides it.
                if (characteristic != null && canWriteCharacteristic(characteristic)) {
                    getPresenter().setAssistLevelButtonEnabled();
                } else if (characteristic != null) {
                    getPresenter().setAssistLevelButtonDisabled();
                } else {
                    getPresenter().hideAssistLevelButton();
                }
            }));
        }
    };
    private final ObservableListener lightButtonStateBinder = new ObservableListener() {
        @Override public void onDataChanged() {
                // For each emission of the lights characteristic, a new inner subscription to the
                // live lights value is added, and every later value updates the button through
                // updateLights.
                addDisposable(vehicleConfigModel.getCharacteristicByMetric(Metric.lights).subscribe(lightsCharacteristic -> {
                    Utils.logd("KLTest lightButtonStateBinder 200");
                    addDisposable(cmbtWrapper.get(Metric.lights).subscribeOn(AndroidSchedulers.mainThread()).subscribe(lightsModel -> {
                         updateLights(lightsModel, lightsCharacteristic);
                     }));
                 }));

                // Speed mode follows the same nested pattern; its values are observed on the main
                // thread before speedModeUpdated runs.
                addDisposable(vehicleConfigModel.getCharacteristicByMetric(Metric.speed_mode).subscribe(speedModeCharacteristic -> {
                     addDisposable(cmbtWrapper.get(Metric.speed_mode).observeOn(AndroidSchedulers.mainThread()).subscribe(speedModel -> {
                         speedModeUpdated(speedModel, speedModeCharacteristic);
                     }));
                 }));
        }
    };

    private void speedModeUpdated(VehicleDataModel lightsModel, Characteristic speedModeCharacteristic){
        Utils.logd("Setting speed mode in UI vehicleDataModel.isDataAvailable() = "+lightsModel.getData()+" can write "+canWriteCharacteristic(speedModeCharacteristic));
        //disabled if speed button isOn and characteristic can be written
        if(speedModeCharacteristic != null && lightsModel.isDataAvailable() && lightsModel.getData() == 1 && canWriteCharacteristic(speedModeCharacteristic)){
            getPresenter().setSpeedModeInactive();
        } else if(speedModeCharacteristic != null){
            getPresenter().setSpeedModeActive();
        }
    }

    private void updateLights(VehicleDataModel lightsModel, Characteristic lightsCharacteristic){
        // The raw lights value is logged as text before the button state is worked out.
        Utils.logEventOnce("light_value_changed",String.valueOf(lightsModel.getData()));

        Utils.logd("Setting up lights assit: lightsModel.getData() = "+lightsModel.getData()+" can write : "+canWriteCharacteristic(lightsCharacteristic));
        final VehicleDataViewPresenter presenter = getPresenter();
        // Same three outcomes as the assist button; unlike most listeners here it checks for a
        // missing presenter and only logs in that case.
        if(presenter != null && lightsCharacteristic != null && canWriteCharacteristic(lightsCharacteristic)){
            presenter.setLightButtonEnabled();
        } else if(presenter != null && lightsCharacteristic != null){
            presenter.setLightButtonDisabled();
        } else if(presenter != null){
            presenter.hideLightButton();
        } else {
            Utils.loge("Presenter Null can not set");
        }
    }

    private final ObservableListener userVehicleBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            // The vehicle counts as paired exactly when userVehicleModel holds data.
            if(userVehicleModel.isDataAvailable()){
                getPresenter().showVehiclePaired();
            }else {
                getPresenter().showVehicleNotPaired();
            }
        }
    };

    private final ObservableListener bluetoothRadioStateBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            if (bluetoothRadioStateModel.getData()){
                getPresenter().showBluetoothRadioOn();
            }else {
                getPresenter().showBluetoothRadioOff();
            }
        }
    };
    private final ObservableListener bluetoothConnectionStateBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            // An authenticated link shows connected; otherwise the failure flag decides between
            // connection failed and still connecting.
            if(bluetoothAuthenticationStateModel.getData()){
                getPresenter().showDeviceConnected();
            }else {
                if(!bluetoothConnectionFailedModel.getData()) {
                    getPresenter().showDeviceConnecting();
                } else {
                    getPresenter().showDeviceConnectionFailed();
                }
            }
        }
    };

    private final ObservableListener cloudSocBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            //NOTE: this only updates the cloud SoC
            if(vehicleCloudDataModel.isDataAvailable() && vehicleCloudDataModel.getData().getStateOfCharge() != null) {
                getPresenter().showCloudSoc(unitPrinter.printPercentage(vehicleCloudDataModel.getData().getStateOfCharge().getValue()),
                        unitPrinter.printPercentageUnit());
            } else {
                getPresenter().hideCloudSoc();
            }
        }
    };

    private final ObservableListener rangeBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            Utils.logd("rangeBinder vehicleDataModelHandler");
            // take(1) reads only the current range value at the time of the change, so each change
            // adds one short-lived subscription rather than a lasting one.
            addDisposable(cmbtWrapper.get(Metric.range).take(1).subscribe(rangeModel -> {
                        updatePresenterData(Metric.range, rangeModel.getData());
            }));
        }
    };

    private final ObservableListener stateOfChargeBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            addDisposable(cmbtWrapper.get(Metric.state_of_charge).take(1).subscribe(vehicleDataModel->{
                //hand over vehicleDataModel to presenter for the ui updates
                updatePresenterData(Metric.state_of_charge, vehicleDataModel.getData());
                // The text goes through updatePresenterData, while the gauge gets the raw number;
                // with no data available the gauge is given 100.
                getPresenter().showStateOfCharge(!vehicleDataModel.isDataAvailable() ? 100 : vehicleDataModel.getData());
            }));

        }
    };

    private final ObservableListener lockButtonIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Reads the current lock value once and does nothing until data is available; the raw
            // value is then mapped to a configured state, whose value goes to the presenter.
            addDisposable(cmbtWrapper.get(Metric.lock_state).take(1).subscribe(vehicleDataModel -> {
                if(!vehicleDataModel.isDataAvailable()){
                    return;
                }
                //show the lock state of the bike to the user (locked/unlocked)
                addDisposable(vehicleConfigModel.getMetricStateForValue(Metric.lock_state, vehicleDataModel.getData()).subscribe(state -> {
                    if(state != null) {
                        getPresenter().setLockState(state.getValue());
                    }
                }));
            }));
        }
    };



    private final ObservableListener lightButtonIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            addDisposable(cmbtWrapper.get(Metric.lights).take(1).subscribe(vehicleDataModel -> {
                if(!vehicleDataModel.isDataAvailable()){
                    return;
                }
                //show the lights state to the user (lights button icon)
                addDisposable(vehicleConfigModel.getMetricStateForValue(Metric.lights, vehicleDataModel.getData()).subscribe(state -> {
                    if(state != null) {
                        getPresenter().setLightState(state.getNameRes(), state.getImageRes());
                    }
                }));
            }));

            // Also reads speed mode once on the main thread, so a change of lights or speed mode
            // refreshes the speed mode button as well.
            addDisposable(vehicleConfigModel.getCharacteristicByMetric(Metric.speed_mode)
                    .doOnNext(new Consumer<Characteristic>() {
                        @Override
                        public void accept(Characteristic characteristic) throws Exception {
                            Utils.logd("KLTest speed_mode 200");
                        }
                    })
                    .subscribe(speedModeCharacteristic -> {
                        addDisposable(cmbtWrapper.get(Metric.speed_mode).take(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(speedModel -> {
                                    Utils.logd("KLTest speed_mode 300 ");
                                    speedModeUpdated(speedModel, speedModeCharacteristic);
                                }));
            }));
        }
    };




    private final ObservableListener assistLevelIconBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            addDisposable(cmbtWrapper.get(Metric.assist_level).take(1).subscribe(vehicleDataModel -> {
                if(!vehicleDataModel.isDataAvailable()){
                    return;
                }
                //show the assist level state to the user (assist button icon)
                addDisposable(vehicleConfigModel.getMetricStateForValue(Metric.assist_level, vehicleDataModel.getData()).subscribe(state -> {
                    if(state != null) {
                        Utils.logEvent("assist_level_changed", state.getNameRes());
                        getPresenter().setAssistLevelState(state.getNameRes(), state.getImageRes());
                    }
                }));
            }));
        }
    };

    /**
     * Adds the remaining time to the current time and formats only hours and minutes; for example
     * 13:50 plus 900000 ms gives 14:05, and a time past midnight is shown without a date.
     */
    private String millisToEta(long milliseconds) {
        Date date = new Date();
        date.setTime(date.getTime() + milliseconds);
        return ETA_DATE_FORMAT.format(date);
    }

    private final ObservableListener navigationDataBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            // Values are shown only while navigation is active and info is available; otherwise
            // every field gets two dashes.
            if (navigationStateModel.getData() && navigationInfoModel.isDataAvailable()) {
                getPresenter().updateNavigationEta(millisToEta(navigationInfoModel.getData().getTimeToDestination()));
                getPresenter().updateNavigationDistanceToEmpty(
                        unitPrinter.printLongDistance(navigationInfoModel.getData().getDistanceToDestination()),
                        unitPrinter.printLongDistanceUnit());
            } else {
                getPresenter().updateNavigationEta("--");
                getPresenter().updateNavigationDistanceToEmpty("--", "--");
            }
        }
    };

    private final ObservableListener tripRecordingDataBinder = new ObservableListener() {
        @Override public void onDataChanged() {
            // Distance and duration are shown only while recording is on and data exists;
            // otherwise both fields and the unit show two dashes.
            if (tripRecordingStateModel.getData() && tripRecordingModel.isDataAvailable()) {
                getPresenter().updateTripDistance(
                        unitPrinter.printLongDistance(tripRecordingModel.getData().getDistanceInMeters()),
                        unitPrinter.printLongDistanceUnit());
                getPresenter().updateTripDuration(
                        unitPrinter.printDuration(tripRecordingModel.getData().getDurationInMillis()));
            } else {
                getPresenter().updateTripDistance("--", "--");
                getPresenter().updateTripDuration("--");
            }
        }
    };

    private final ObservableListener cloudDataUpdateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // A fetch starts only with a session present and no authenticated bluetooth link.
            if(sessionModel.isDataAvailable() && !bluetoothAuthenticationStateModel.getData()) {
                updateVehicleCloudData();
            }
        }
    };

    private void updateVehicleCloudData() {
                         // The fetch is gated by the has_gps resource flag and needs a link named
                         // data on the user's vehicle; without either, nothing is requested.
                         if(getResources().getBoolean(R.bool.has_gps)){
                            if(userVehicleModel.isDataAvailable() && userVehicleModel.getData().getLink("data") != null) {
                                volleyHandler.getRequestQueue().add(new GetRequest<VehicleCloudData>(userVehicleModel.getData().getLink("data"),
                                                VehicleCloudData.class,
                                                headerHelper.getHeaders(),
                                                response -> {
                                                        // Storing the response in vehicleCloudDataModel is
                                                        // what triggers cloudSocBinder to show the cloud
                                                        // state of charge.
                                                        vehicleCloudDataModel.setData(response);
                                                },
                                                (error, errorResponse) -> {
                                                 }));
                            }
                        }
    }

    private boolean shouldShowDashesWhenAssistZero() {
        Context context = getContext();
        Objects.requireNonNull(context);
        return context.getResources().getBoolean(R.bool.shouldShowDashesWhenAssistZero);
    }


    private void showRangeComingFromStateOfChargeDynamically() {
        addDisposable(cmbtWrapper.get(Metric.range).subscribe(vehicleDataModel -> {
            Utils.logd("showRangeComingFromStateOfChargeDynamically "+vehicleDataModel);
            if(vehicleDataModel.isDataAvailable()) {

                Utils.logd("showRangeComingFromStateOfChargeDynamically calling getLocalizedValue");
                addDisposable(getLocalizedValue(vehicleDataModel.getData(), Metric.range).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String localisedValue) throws Exception {
                        Utils.logd("showRangeComingFromStateOfChargeDynamically getLocalizedValue returned " + localisedValue);
                        getPresenter().showMetricValue(Metric.range, localisedValue, getLocalizedUnit(Metric.range));
                    }
                }));
            } else {
                getPresenter().showMetricValue(Metric.range, "--", getLocalizedUnit(Metric.range));
            }

        }));
    }

    private void updatePresenterData(final Metric metric, final Double value) {
        // A null value shows two dashes with the metric's unit; any other value is formatted
        // asynchronously, since the range branch waits for a configuration lookup.
        if(value == null) {
            getPresenter().showMetricValue(metric, "--", getLocalizedUnit(metric));
        } else {
            addDisposable(getLocalizedValue(value, metric).subscribe(
                    (localisedValue) -> getPresenter().showMetricValue(metric, localisedValue, getLocalizedUnit(metric))));
        }
    }

    private boolean canWriteCharacteristic(Characteristic characteristic){
        return characteristic.isWritable();
    }



    @Override
    public void onLightsClicked() {
        // The filter skips values with no data, and take(1) then uses the first usable value; it
        // is paired with the lights CMBT characteristic so the next value can be computed and
        // written.
        addDisposable(cmbtWrapper.get(Metric.lights)
                        .filter(vehicleDataModel -> vehicleDataModel.isDataAvailable() && vehicleDataModel.getData() != null)
                        .take(1)
                        .map(vehicleDataModel -> vehicleDataModel.getData())
                        .flatMap(value -> cmbtWrapper.getCMBTCharacteristicByMetric(Metric.lights)
                                .map(cmbtCharacteristic -> new Pair<>(cmbtCharacteristic, value)))
                        .flatMap(cmbtCharacteristicDoublePair -> {
                            Utils.logEvent("light_button_pressed",String.valueOf(cmbtCharacteristicDoublePair.second));
                            return writeNewValueForCharacteristic(cmbtCharacteristicDoublePair.first, cmbtCharacteristicDoublePair.second.longValue());
                        }).subscribe(aBoolean -> {
                            Utils.logd("Lights set : "+aBoolean+" > ");
                        }, throwable -> {
                            Utils.loge("Lights set error : "+throwable);
                            throwable.printStackTrace();
                        }));

        // Each lights tap also writes speed mode, from its own current value and through its own
        // chain; the two writes are independent and either can fail alone.
        addDisposable(cmbtWrapper.get(Metric.speed_mode)
                .filter(vehicleDataModel -> vehicleDataModel.isDataAvailable() && vehicleDataModel.getData() != null)
                .take(1)
                .map(vehicleDataModel -> vehicleDataModel.getData())
                .flatMap(value -> cmbtWrapper.getCMBTCharacteristicByMetric(Metric.speed_mode)
                        .map(cmbtCharacteristic -> new Pair<>(cmbtCharacteristic, value)))
                .flatMap(cmbtCharacteristicDoublePair -> writeNewValueForCharacteristic(cmbtCharacteristicDoublePair.first, cmbtCharacteristicDoublePair.second.longValue()))
                .subscribe(aBoolean -> {
                    Utils.loge("SPEED MODE set : "+aBoolean+" > ");
                }, throwable -> {
                    Utils.loge("SPEED MODE set error : "+throwable);
                    throwable.printStackTrace();
                }));
    }

    @Override
    public void onAssistLevelClicked() {
        // The whole model is carried through the pair, not just its value, so that after a
        // successful write the logging step can read the value again.
        addDisposable(cmbtWrapper.get(Metric.assist_level)
                .filter(vehicleDataModel -> vehicleDataModel.isDataAvailable() && vehicleDataModel.getData() != null)
                .take(1)
                .map(vehicleDataModel -> vehicleDataModel)
                .flatMap(model -> cmbtWrapper.getCMBTCharacteristicByMetric(Metric.assist_level)
                        .map(cmbtCharacteristic -> new Pair<>(cmbtCharacteristic, model)))
                .flatMap(cmbtCharacteristicDoublePair -> writeNewValueForCharacteristic(cmbtCharacteristicDoublePair.first, cmbtCharacteristicDoublePair.second.getData().longValue())
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // The logged value is computed again from the configuration using
                                // the value before the write, so it matches the value that was
                                // written.
                                Characteristic characteristic = CMBTWrapper.toCharacteristic(cmbtCharacteristicDoublePair.first);
                                Utils.logEvent("assist_level_button_pressed",String.valueOf(vehicleConfigModel.getNextValueForCharacteristic(characteristic, cmbtCharacteristicDoublePair.second.getData().intValue())));
                            }
                        }))
                .subscribe(aBoolean -> {
                    Utils.loge("SPEED MODE set : "+aBoolean+" > ");
                }, throwable -> {
                    Utils.loge("SPEED MODE set error : "+throwable);
                    throwable.printStackTrace();
                }));
    }

    @Override
    public void onLockButtonClicked() {
        // There is no filter here; if the current lock value has no data, the tap does nothing.
        addDisposable(cmbtWrapper.get(Metric.lock_state)
                .take(1)
                .subscribe(vehicleDataModel -> {
                            if (vehicleDataModel.isDataAvailable()) {
                                Utils.logEvent("Lock_function",vehicleDataModel.isDataAvailable() ? "bike_locked_pressed" : "bike_unlocked_pressed");

                                addDisposable(cmbtWrapper.getCMBTCharacteristicByMetric(Metric.lock_state).
                                        subscribe(characteristic -> {
                                            // The write happens only for write-only or read-write
                                            // access types; any other access type makes the tap do
                                            // nothing.
                                            if(characteristic.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeWriteOnly || characteristic.getAccessType() == CMBTProperty.CMAccessType.CMAccessTypeReadWrite){
                                                // The current value is narrowed to int before the
                                                // next lock value is computed from it.
                                                addDisposable(writeNewValueForCharacteristic(characteristic, vehicleDataModel.getData().intValue()).
                                                        subscribe(new Consumer<Boolean>() {
                                                                      @Override
                                                                      public void accept(Boolean aBoolean) throws Exception {

                                                                      }
                                                                  }, throwable -> {
                                                                      Utils.loge("Lock set error : "+throwable);
                                                                      throwable.printStackTrace();
                                                                  }
                                                        ));
                                            }
                                        }));
                            }
                        }
                ));
    }

    /**
     * Calculate the next value for the characteristic from its current value and send it to the cmbtWrapper to write
     * @param cmbtCharacteristic the characteristic that is subject to change
     * @param currentValue the current value of the characteristic
     * @return an observable that might send an error
     */
    private io.reactivex.Observable<Boolean> writeNewValueForCharacteristic(final CMBTCharacteristic cmbtCharacteristic, long currentValue){
                    // Converting to Characteristic lets vehicleConfigModel pick the next value
                    // from its configuration, and the original CMBT characteristic is what gets
                    // written to.
                    final Characteristic characteristic = CMBTWrapper.toCharacteristic(cmbtCharacteristic);

                    final long nextValue = vehicleConfigModel.getNextValueForCharacteristic(characteristic, currentValue);
                    return cmbtWrapper.writeValue(nextValue, cmbtCharacteristic);
    }

    @Override
    public void onPairVehicleClicked() {
        // Pairing is passed to the listener only when the network model reports a connection;
        // otherwise the presenter reports that the internet is unavailable.
        if(networkStateModel.getData()) {
            getListener().onPairVehicleClicked();
        } else {
            getPresenter().notifyInternetNotAvailable();
        }
    }

    @Override
    public void onEnableBluetoothClicked() {
        // Asks the system bluetooth adapter to turn the radio on; the radio state listener updates
        // the screen once the state changes.
        bluetoothManager.getAdapter().enable();
    }

    @Override
    public void onRetryConnectionClicked() {
        Utils.logd("Retry clicked");
        // Starts a new connection attempt and lets the reconnect helper respond to the retry as
        // well.
        cmbtWrapper.connect();
        reconnectNotificationHelper.onRetryConnectionClicked();
    }

    private io.reactivex.Observable<String> getLocalizedValue(double value, Metric metricModel) {
        // A range of -1 is logged with a stack trace, but formatting still goes on below.
        if(value == -1 && metricModel == Metric.range) {
            RuntimeException e = new RuntimeException("getLocalizedValue - 1 ");
            Utils.loge("getLocalizedValue - 1 "+e);
            e.printStackTrace();
        }

        // Most metrics return a single formatted value at once; range waits on the configuration
        // lookup, and any metric not listed returns an observable that never emits, so its text is
        // never set.
        switch (metricModel) {
            case state_of_charge:
            case health:
            case buffer_battery_soc:
                return io.reactivex.Observable.just(unitPrinter.printPercentage(value));
            case temperature:
            case drivetrain_temperature:
                return io.reactivex.Observable.just(unitPrinter.printTemperature(value));
            case cadence:
                return io.reactivex.Observable.just(unitPrinter.printInteger(value));
            case current:
                return io.reactivex.Observable.just(unitPrinter.printCurrent(value));
            case remaining_capacity:
                return io.reactivex.Observable.just(unitPrinter.printRemainingCapacity(value));
            case power:
            case rider_power:
                return io.reactivex.Observable.just(unitPrinter.printPower(value));
            case voltage:
                return io.reactivex.Observable.just(unitPrinter.printVoltage(value));
            case speed:
                return io.reactivex.Observable.just(unitPrinter.printSpeed(value));
            case range:
                Utils.logd("getCharacteristicByMetric(Metric.range) call");
                return vehicleConfigModel.getCharacteristicByMetric(Metric.range).map(metricChar -> {
                    Utils.logd("getCharacteristicByMetric(Metric.range) response");
                    // Dashes are decided before any unit handling, so a zero range shows two
                    // dashes whatever its unit.
                    if(showDashes(value, metricChar)) {
                        return "--";
                    }
                    // When the characteristic is in kilometers and Utils.needsDoubleMultipleBug()
                    // is true, the value is multiplied by 1000 first; for example 12.5 becomes
                    // 12500 before printLongDistance.
                    if (metricChar != null && metricChar.getUnit() == Unit.kilometer && Utils.needsDoubleMultipleBug()) {
                        return unitPrinter.printLongDistance(value * 1000);
                    }
                    return unitPrinter.printLongDistance(value);
                });
            case total_distance:
            case trip_distance:
                return io.reactivex.Observable.just(unitPrinter.printLongDistance(value));
            case cycle_count:
                return io.reactivex.Observable.just(unitPrinter.printInteger(value));
            case rider_torque:
                return io.reactivex.Observable.just(unitPrinter.printTorque(value));
            default:
                return io.reactivex.Observable.never();
        }
    }

    private boolean showDashes(double value, Characteristic metricChar) {
        // For example, with maxRangeValue 200, a value of 0 or 250 shows dashes and 120 is
        // formatted; a maxRangeValue of -1 turns off only the upper check, so 0 still shows
        // dashes.
        double maxValue = getContext().getResources().getInteger(R.integer.maxRangeValue);

        // -1 means no upper limit for the range value
        return value == 0 || (maxValue != -1 && value > maxValue);
    }

    /**
     * Mirrors the cases of getLocalizedValue; range shares the long distance unit with the
     * distance metrics, and any metric not listed gets null.
     */
    final String getLocalizedUnit(Metric metric) {
        switch (metric) {
            case state_of_charge:
            case health:
            case buffer_battery_soc:
                 return unitPrinter.printPercentageUnit();
            case temperature:
            case drivetrain_temperature:
                return unitPrinter.printTemperatureUnit();
            case cadence:
                return unitPrinter.printCadenceUnit();
            case current:
                return unitPrinter.printCurrentUnit();
            case remaining_capacity:
                return unitPrinter.printRemainingCapacityUnit();
            case power:
            case rider_power:
                return unitPrinter.printPowerUnit();
            case voltage:
                return unitPrinter.printVoltageUnit();
            case speed:
                return unitPrinter.printSpeedUnit();
            case range:
                return unitPrinter.printLongDistanceUnit();
            case total_distance:
            case trip_distance:
                return unitPrinter.printLongDistanceUnit();
            case cycle_count:
                return unitPrinter.printIntegerUnit();
            case rider_torque:
                return unitPrinter.printTorqueUnit();
            default:
                break;
        }

        return null;
    }

    @Override
    public void setLayoutMetric(int selectedDataLayout, final Metric clickedMetric) {

    }
}

/*
 * Records a trip while running as a foreground service. onStartCommand resets the trip model,
 * stamps its start time, starts a one-second timer that samples power and updates the duration,
 * and subscribes a combined stream. That stream joins six vehicle metric streams with filtered
 * location fixes and saves one trip point per new location. locationBinder pushes fixes that pass
 * the accuracy and spacing checks into locationBehaviorSubject. tripNotificationBinder keeps the
 * notification current while the state model is true. onDestroy and a false state end the
 * subscription.
 */
package com.valberex.architecture.component.triprecording.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.triprecording.domain.RecordedTrip;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TripRecordingService extends BaseService implements TripRecordingViewPresenter {
	/**
	 * Starts as an already-disposed placeholder, so the dispose() calls in onStartCommand and the
	 * notification binder do nothing before observe has run; observe replaces it with the live
	 * subscription.
	 */
	Disposable disposable = Disposables.disposed();

	/**
	 * Fixes whose reported accuracy radius is larger than this are ignored; exactly 50 passes
	 * because the check is strictly greater.
	 */
	private static final float MIN_ACCURACY_FOR_VALID_LOCATION_IN_METERS = 50;
	/**
	 * A fix becomes a trip point only when it lies farther than this from the last stored point:
	 * 30 m away is skipped, 60 m is kept.
	 */
	private static final float MIN_DISTANCE_BETWEEN_TWO_POINTS_IN_METERS = 50;
	/**
	 * Serves as both the first delay and the period of the timer.
	 */
	private static final long UPDATE_RATE_MILLIS = 1000;
	private static final String NOTIFICATION_CHANNEL_ID = "trip";
	private static final int NOTIFICATION_ID = 206;
	/**
	 * While the state model is true, each change to either bound model rebuilds the notification
	 * from the current distance and duration; once it is false, the combined stream is ended.
	 */
	private final ObservableListener tripNotificationBinder = new ObservableListener() {

		@Override
		public void onDataChanged() {
			if (tripRecordingStateModel.getData()) {
				Notification.Builder notification = getNotification(
						unitPrinter.printLongDistance(tripRecordingModel.getData().getDistanceInMeters()),
						unitPrinter.printLongDistanceUnit(), unitPrinter.printDuration(tripRecordingModel.getData().getDurationInMillis()));
				// getNotification can yield null, in which case no foreground call is made for
				// this change.
				if (notification != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notification.setChannelId(NOTIFICATION_CHANNEL_ID);
					}
					Notification notificationLatest = notification.build();
					// Calling startForeground again with the same id replaces the shown
					// notification, which is how distance and duration stay current.
					startForeground(NOTIFICATION_ID, notificationLatest);
				}
			} else {
				// Ends the combined stream so no more points are saved; stopForeground(true) also
				// removes the notification.
				disposable.dispose();
				stopForeground(true);
			}
		}
	};
	/**
	 * take(1) uses only the first speed model delivered; the model and its listener are kept in
	 * fields so onDestroy can detach the listener.
	 */
	private final ObservableListener maxSpeedBinder = new ObservableListener() {

		@Override
		public void onDataChanged() {
			// Adds one speed listener; it is called once, from bindModels.
			cmbtWrapper.get(Metric.speed).take(1)
					.subscribe(vehicleDataModel -> (speedModel = vehicleDataModel).addListener(speedListener = new ObservableListener() {
						@Override
						public void onDataChanged() {
							// Max speed only grows: with 24 stored, a reading of 27 replaces it
							// and a reading of 20 leaves it.
							if (vehicleDataModel.isDataAvailable() && tripRecordingModel.getData().getMaxSpeedInKmH() < vehicleDataModel.getData()) {
								tripRecordingModel.setMaxSpeed(vehicleDataModel.getData());
							}
						}
					}));
		}
	};
	protected CMBTWrapper cmbtWrapper;
	protected TripRecordingStateModel tripRecordingStateModel;
	protected TripRecordingModel tripRecordingModel;
	protected LocationModel locationModel;
	/**
	 * Bridges the listener-based location model into the Rx stream built in observe; a
	 * BehaviorSubject replays its latest location to each new subscriber.
	 */
	BehaviorSubject<Location> locationBehaviorSubject = BehaviorSubject.create();
	private Timer timer;
	private VehicleDataModel speedModel;
	private ObservableListener speedListener;
	private final ObservableListener locationBinder = new ObservableListener() {
		@Override
		public void onDataChanged() {
			Utils.logd("KLTest location point changed");

			if (!locationModel.isDataAvailable()) {
				Utils.logd("KLTest location point no data");
				return;
			}

			if (locationModel.getData().getAccuracy() > MIN_ACCURACY_FOR_VALID_LOCATION_IN_METERS) {
				Utils.logd("KLTest location point rejected for accuracy");
				return;
			}

			// The size check runs first so getDistanceFromLastLatLng, which reads the last stored
			// point, is never reached on an empty list. The comparison is against the last point
			// saved by saveTripPoint, not the last fix pushed into the subject.
			if (tripRecordingModel.latLngsSize() == 0 || getDistanceFromLastLatLng(locationModel.getData()) > MIN_DISTANCE_BETWEEN_TWO_POINTS_IN_METERS) {
				Utils.logd("KLTest location point added : " + locationModel.getData());
				addNewTripPoint(locationModel.getData());
			} else {
				Utils.logd("KLTest location not adding" +
						" tripRecordingModel.latLngsSize() : " + tripRecordingModel.latLngsSize() +
						" dist diff : " + getDistanceFromLastLatLng(locationModel.getData()) +
						" min : " + MIN_ACCURACY_FOR_VALID_LOCATION_IN_METERS);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
		}
	}

	@Override
	public synchronized int onStartCommand(final Intent intent, final int flags, final int startId) {
		Utils.logd("onStartCommand");
		// A null intent is what a sticky service receives when the system restarts it; the current
		// trip is then left untouched.
		if (intent == null) {
			return START_STICKY;
		}
		tripRecordingStateModel.setData(true);
		// The previous timer and subscription are stopped before the model is cleared; the start
		// time is then set after clearing, so the duration counts from this start.
		if (timer != null) {
			timer.cancel();
		}
		disposable.dispose();
		clearTripData();
		topicHandler.publish(Topic.TRIP_RECORDING_STARTED);
		setTripStartTime();
		timer = new Timer();
		// Runs on the Timer's own background thread, first after one second and then every second.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				addPowerInstance();
				updateTripDuration();
			}
		}, UPDATE_RATE_MILLIS, UPDATE_RATE_MILLIS);
		observe();
		return START_STICKY;
	}

	private void clearTripData() {
		tripRecordingModel.clear();
		Utils.logd("clearTripData latlong size = " + tripRecordingModel.latLngsSize() +
				" polyline = " + (!tripRecordingModel.isDataAvailable() ? "NO DATA" : tripRecordingModel.getData().polyline));
	}

	private void observe() {
		Utils.logd("TRIPTEST observe");
		// combineLatest emits only after every source has produced a value, then again on any
		// change; modelToRx emits each metric's current value at once, with 0 when no value is
		// available.
		disposable = Observable.combineLatest(
				cmbtWrapper.get(Metric.state_of_charge).compose(mapAndStart("state_of_charge")),
				cmbtWrapper.get(Metric.speed).compose(mapAndStart("speed")),
				cmbtWrapper.get(Metric.rider_torque).compose(mapAndStart("rider_torque")),
				cmbtWrapper.get(Metric.cadence).compose(mapAndStart("cadence")),
				cmbtWrapper.get(Metric.power).compose(mapAndStart("power")),
				cmbtWrapper.get(Metric.rider_power).compose(mapAndStart("rider_power")),
				locationBehaviorSubject,
				(state_of_charge, speed, rider_torque, cadence, power, rider_power, location) -> new LocationUpdateDataPoint(state_of_charge, speed, rider_torque, cadence, power, rider_power, location))
				.filter(new Predicate<LocationUpdateDataPoint>() {
					// only lets a data point through when its location differs from the previous one
					private Location lastLocation;
					@Override
					public boolean test(LocationUpdateDataPoint locationUpdateDataPoint) throws Exception {
						// A metric change re-emits the same location, so this drops it and a point
						// is saved only for a new location. lastLocation belongs to this
						// Predicate, which is created anew by each observe call.
						final boolean isSameAsLastTime = locationUpdateDataPoint.location.equals(lastLocation);
						if(!isSameAsLastTime){
							lastLocation = locationUpdateDataPoint.location;
						}
						return !isSameAsLastTime;
					}
				})
				.subscribe(locationUpdateDataPoint -> {
					Utils.logd("TRIPTEST Saving trip point " + locationUpdateDataPoint.location);
					saveTripPoint(locationUpdateDataPoint);
				});
	}

	private void updateTripDuration() {
		tripRecordingModel.prepareData(getApplicationContext());
		RecordedTrip data = tripRecordingModel.getData();
		// Duration is in milliseconds since the start: a trip started 5,000 ms ago gets 5000.
		data.setDuration((int) (System.currentTimeMillis() - tripRecordingModel.getData().getStartTime()));
		tripRecordingModel.setData(data);
	}

	private void setTripStartTime() {
		RecordedTrip data = tripRecordingModel.getData();
		data.setStartTime(System.currentTimeMillis());
		tripRecordingModel.setData(data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Marks recording off, then stops the stream and timer and detaches the speed listener.
		tripRecordingStateModel.setData(false);
		disposable.dispose();

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (speedModel != null) {
			speedModel.removeListener(speedListener);
		}
	}

	@Override
	protected void bindModels() {
		// Both models share one notification listener, so a change to either the state or the trip
		// data refreshes it; maxSpeedBinder is invoked directly instead of being bound.
		bind(new com.valberex.architecture.component.shared.observable.Observable[]{
			tripRecordingStateModel,
			tripRecordingModel
		}, tripNotificationBinder);
		bind(locationModel, locationBinder);
		maxSpeedBinder.onDataChanged();

	}

	/**
	 * Called from onCreate only on API 26 and later, where a channel is required; the channel has
	 * low importance, no badge and full content on the lock screen.
	 */
	private void createNotificationChannel() {
		CharSequence name = getString(R.string.text_trip_notification_category_title);
		String description = getString(R.string.text_trip_notification_category_description);
		int importance = NotificationManager.IMPORTANCE_LOW;
		final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
		channel.setDescription(description);
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		Object systemService = getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationManager notificationManager = ((NotificationManager) Objects.requireNonNull(systemService));
		notificationManager.createNotificationChannel(channel);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder whose getService hands callers this service instance.
		return new TripRecordingServiceBinder();
	}

	private void addPowerInstance() {
		// Runs on every timer tick: subscribes to the power stream and appends each delivered
		// value, or 0 when unavailable, to powerInstancesForEccCalc.
		cmbtWrapper.get(Metric.power).subscribe(vehicleDataModel ->
				tripRecordingModel.powerInstancesForEccCalc.add(vehicleDataModel.isDataAvailable() ? vehicleDataModel.getData() : 0d));
	}

	private void addNewTripPoint(Location location) {
		locationBehaviorSubject.onNext(location);
	}

	private ObservableTransformer<? super VehicleDataModel, Double> mapAndStart(final String logTag) {
		// Turns each model emitted by a wrapper stream into a stream of its values through
		// modelToRx, logging each value under logTag.
		return upstream -> upstream.flatMap(new Function<VehicleDataModel, ObservableSource<Double>>() {
			@Override
			public ObservableSource<Double> apply(VehicleDataModel vehicleDataModel) throws Exception {
				return modelToRx(vehicleDataModel);
			}
		}).doOnNext(new Consumer<Double>() {
			@Override
			public void accept(Double aDouble) throws Exception {
				Utils.logd("TRIPTEST " + logTag + " > " + aDouble);
			}
		});
	}

	final ObservableSource<Double> modelToRx(VehicleDataModel vehicleDataModel) {
		// emits the current value (0 when unavailable), then every later available value
		ObservableListener[] listeners = new ObservableListener[1];
		return Observable.create(emitter -> {
			emitter.onNext(vehicleDataModel.isDataAvailable() ? vehicleDataModel.getData() : 0d);
			listeners[0] = () -> {
				if (vehicleDataModel.isDataAvailable()) {
					emitter.onNext(vehicleDataModel.getData());
				}
			};
			vehicleDataModel.addListener(listeners[0]);
			emitter.setCancellable(() -> vehicleDataModel.removeListener(listeners[0]));
		});
	}

	private synchronized void saveTripPoint(LocationUpdateDataPoint locationUpdateDataPoint) {
		tripRecordingModel.latLngsAdd(new LatLng(locationUpdateDataPoint.location.getLatitude(), locationUpdateDataPoint.location.getLongitude()));
		RecordedTrip data = tripRecordingModel.getData();
		// Seconds since start, each side truncated separately: a start at 10,500 ms and now at
		// 15,200 ms give 15 - 10 = 5.
		data.getTimes().add((int) (System.currentTimeMillis() / 1000 - data.getStartTime() / 1000));
		// State of charge is stored rounded, so 87.6 becomes 88.
		data.getSocs().add((int) Math.round(locationUpdateDataPoint.state_of_charge));

		data.getSpeeds().add(locationUpdateDataPoint.speed);

		tripRecordingModel.addTorque(locationUpdateDataPoint.rider_torque);
		tripRecordingModel.addCadence(locationUpdateDataPoint.cadence);
		tripRecordingModel.addPower(locationUpdateDataPoint.power);
		tripRecordingModel.addRiderPower(locationUpdateDataPoint.rider_power);

		// The whole path is summed again on every point. The compound += casts each running sum
		// back to int: segments of 60.7 and 55.9 give 60, then 115.
		int distance = 0;
		for (int i = 1; i < tripRecordingModel.latLngsSize(); i++) {
			LatLng latLng = tripRecordingModel.latLngsGet(i);
			LatLng previousLatLng = tripRecordingModel.latLngsGet(i - 1);
			distance += Utils.calculateDistance(previousLatLng.latitude, previousLatLng.longitude, latLng.latitude, latLng.longitude);
		}
		data.setDistance(distance);
		tripRecordingModel.setData(data);
	}

	/**
	 * Needs at least one stored point; the caller checks the size first. Despite their names, the
	 * two locals hold the fix's raw coordinates, which are measured against the last stored point.
	 */
	private double getDistanceFromLastLatLng(Location location) {
		double latDiff = location.getLatitude();
		double longDiff = location.getLongitude();
		return Utils.calculateDistance(
				latDiff,
				longDiff,
				tripRecordingModel.latLngsGet(tripRecordingModel.latLngsSize() - 1).latitude,
				tripRecordingModel.latLngsGet(tripRecordingModel.latLngsSize() - 1).longitude);
	}

	class TripRecordingServiceBinder extends Binder {
		public TripRecordingService getService() {
			return TripRecordingService.this;
		}
	}

	/**
	 * Holds the values of one combined emission. The constructor takes rider_torque before cadence
	 * and rider_power last, matching the combineLatest lambda, not the field order.
	 */
	static class LocationUpdateDataPoint {

		public final Double state_of_charge;
		public final Double speed;
		public final Double rider_power;
		public final Double rider_torque;
		public final Double cadence;
		public final Double power;
		public final Location location;

		public LocationUpdateDataPoint(Double state_of_charge, Double speed, Double rider_torque, Double cadence, Double power, Double rider_power, Location location) {
			this.state_of_charge = state_of_charge;
			this.speed = speed;
			this.rider_power = rider_power;
			this.rider_torque = rider_torque;
			this.cadence = cadence;
			this.power = power;
			this.location = location;
		}
	}
}

/*
 * Sends recorded trips to the user's "trip" link, wrapping the Volley request as an RxJava
 * Completable. If an upload fails, the trip goes into a Room database and is sent again when the
 * network comes back. The fields without initializers are assigned from outside this class and
 * must be set before setUp runs. setUp creates the database, so it must run before save, getAll or
 * deleteAll. Every subscription goes into disposables, while storedUpload tracks the current
 * upload of stored trips so that only one runs at a time.
 */
package com.valberex.architecture.component.triprecording;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.triprecording.domain.RecordedTrip;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TripSavingHelper {

    public interface SaveListener {
        void uploadedSuccessfully();
        void uploadFailedStoredLocally(RequestError requestError);
    }

    /**
     * This is the Room file name. Because the builder uses fallbackToDestructiveMigration, a
     * schema version change that has no migration drops the stored trips.
     */
    private static final String DB_NAME = "cache_database";
    Context context;
    NetworkStateModel networkStateModel;
    VolleyHandler volleyHandler;
    private TripLocalDatabase database;
    HeaderHelper headerHelper;
    UserModel userModel;

    /**
     * Holds every subscription this helper starts, including the nested database saves and the
     * stored-trip uploads.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the most recent upload of stored trips. A new connection starts another only once this
     * one has finished or been disposed.
     */
    private Disposable storedUpload;

    // Uploads the trip; if the upload fails, the trip is stored in the local database instead.
    public void save(User user, RecordedTrip recordedTrip, SaveListener saveListener) {
        // The timeout turns a request that never answers into an error after 120 seconds, so the
        // trip still takes the database path.
        disposables.add( upload(user, recordedTrip)
                .timeout(120, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Utils.logd("Trip uploaded");
                    saveListener.uploadedSuccessfully();
                }, throwable -> {
                    // Any upload error, including the timeout, leads to a local save. The listener
                    // is then told with a null RequestError.
                    disposables.add(saveToDb(user, recordedTrip)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(rt -> saveListener.uploadFailedStoredLocally(null), error -> {
                                error.printStackTrace();
                                Utils.loge("Trip saved locally " + error);
                            })
                    );
                }));

    }

    private Observable<RecordedTrip> saveToDb(User user, RecordedTrip recordedTrip) {
        Utils.logd("Saving trip to DB > " + recordedTrip);
        // The insert sits inside map so that it runs when the stream is subscribed on the io
        // scheduler. Room refuses database queries on the main thread by default.
        return Observable.just(recordedTrip)
                .map(observable -> {
                    database.doaAccess().insertTrip(recordedTrip);
                    return recordedTrip;
                });
    }

    /**
     * Room's LiveData emits again whenever the trip table changes.
     */
    public LiveData<List<RecordedTrip>> getAll() {
        return database.doaAccess().fetchAllTasks();
    }

    public void deleteAll() {
        // Runs on the caller's thread, so it must not be called from the main thread.
        database.doaAccess().deleteAll();
    }

    // Opens the local database and uploads stored trips whenever the network becomes available.
    void setUp() {
        // The database is created here and nowhere else, so any database access before setUp finds
        // it null.
        database = Room.databaseBuilder(context, TripLocalDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();
        networkStateModel.addListener(() -> {
            // getData() being true means the network is connected.
            if (networkStateModel.getData()) {
                Utils.logd("TripSavingHelper connected");
                // Each switch to connected reads the stored trips once: the observer removes
                // itself on the first emission, and no upload starts while one is still running.
                LiveData<List<RecordedTrip>> storedTrips = database.doaAccess().fetchAllTasks();
                storedTrips.observeForever(new Observer<List<RecordedTrip>>() {
                    @Override
                    public void onChanged(List<RecordedTrip> recordedTrips) {
                        storedTrips.removeObserver(this);
                        Utils.logd("Trips stored = " + (recordedTrips != null ? recordedTrips.size() : 0));
                        if (recordedTrips != null && !recordedTrips.isEmpty()
                                && (storedUpload == null || storedUpload.isDisposed())) {
                            // concatMapCompletable uploads stored trips one at a time, in list
                            // order, and deletes each trip by startTime only after its own upload
                            // completes. The first failure stops the chain, so with three stored
                            // trips where the second fails, only the first is deleted and the
                            // other two wait for the next connection.
                            storedUpload = Observable.just(recordedTrips).flatMapIterable(recordedTrips1 -> recordedTrips1)
                                    .concatMapCompletable(recordedTrip -> upload(userModel.getData(),  recordedTrip).observeOn(Schedulers.computation()).doOnComplete(() -> database.doaAccess().deleteTrip(recordedTrip.startTime)))
                                    .subscribeOn(Schedulers.computation())
                                    .subscribe(() -> Utils.logd("Uploaded "), throwable -> {
                                        Utils.loge("Error uploading from DB " + throwable);
                                        throwable.printStackTrace();
                                    });
                            // Added to disposables as well, so the drain is held together with the
                            // other subscriptions this helper starts.
                            disposables.add(storedUpload);
                        }
                    }
                });
            } else {
                Utils.logd("TripSavingHelper not connected");
            }
        });
    }

    private Completable upload(User user, RecordedTrip recordedTrip) {
        // A null user throws here, before any request is queued.
        Utils.logd("Uploading " + user.toString());
        // The Completable completes on a Volley success. On failure it errors with the
        // RequestError text as the message and the VolleyError as the cause, which lets save and
        // the stored-trip drain tell the two outcomes apart.
        return Completable.unsafeCreate(emitter -> volleyHandler.getRequestQueue()
                .add(
                        new PostRequest<>(
                                user.getLink("trip"),
                                recordedTrip,
                                null,
                                headerHelper.getHeaders(),
                                response -> {
                                    emitter.onComplete();
                                },
                                (volleyError, requestError) -> {
                                    emitter.onError(new Throwable(requestError != null ? requestError.toString() : null, volleyError));
                                }
                        )
                )
        );

    }
}

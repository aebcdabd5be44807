/*
 * Adapts an RxJava stream of vehicle data to the app's own Observable type, so its listeners get
 * onDataChanged for each item. The adapter keeps one subscription per listener in a map and also
 * adds it to a shared static CompositeDisposable. Removing the listener takes that subscription
 * out of both and disposes it.
 */
package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class StandinUtils
{
    /**
     * Every adapter this class creates shares it, so subscriptions from all of them live in one
     * container.
     */
    static CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Each listener that is added gets its own subscription to the source stream, disposed when the
     * listener is removed.
     */
    public static Observable rxToObs(io.reactivex.Observable<VehicleDataModel> vehicleDataModelObservable)
    {
        return new Observable()
        {
            final Map<ObservableListener, Disposable> subscriptions = new HashMap<>();

            @Override
            public void removeListener(ObservableListener listener)
            {
                super.removeListener(listener);
                Disposable subscription = subscriptions.remove(listener);
                if (subscription != null)
                {
                    // CompositeDisposable.remove disposes the subscription as well as dropping it,
                    // which ends updates for that listener.
                    disposables.remove(subscription);
                }
            }

            @Override
            public void addListener(ObservableListener listener)
            {
                super.addListener(listener);
                // A listener added again, as bindings are on resume, keeps its one subscription.
                if (subscriptions.containsKey(listener))
                {
                    return;
                }
                Disposable subscription = vehicleDataModelObservable.subscribe(new Consumer<VehicleDataModel>()
                {
                    @Override
                    public void accept(@NonNull VehicleDataModel vehicleDataModel) throws Exception
                    {
                        // The emitted value is not passed on; listeners only learn that new data
                        // arrived.
                        listener.onDataChanged();
                    }
                });
                subscriptions.put(listener, subscription);
                disposables.add(subscription);
            }
        };
    }
}

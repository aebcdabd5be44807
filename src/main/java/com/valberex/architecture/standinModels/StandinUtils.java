package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.bluetooth.data.VehicleDataModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Helpers that connect RxJava streams to the project's own Observable type.
 */
public class StandinUtils
{
    /**
     * One disposable container is shared by every adapter this class creates.
     */
    static CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Each listener that is added gets its own subscription to the source stream.
     */
    public static Observable rxToObs(io.reactivex.Observable<VehicleDataModel> vehicleDataModelObservable)
    {
        return new Observable()
        {
            @Override
            public void addListener(ObservableListener listener)
            {
                super.addListener(listener);
                disposables.add(vehicleDataModelObservable.subscribe(new Consumer<VehicleDataModel>()
                {
                    @Override
                    public void accept(@NonNull VehicleDataModel vehicleDataModel) throws Exception
                    {
                        // Only the change is signalled; the emitted model itself is not passed on.
                        listener.onDataChanged();
                    }
                }));
            }
        };
    }
}

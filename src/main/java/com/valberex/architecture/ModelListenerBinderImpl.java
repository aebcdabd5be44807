/*
 * Records every observable-listener pair it binds and attaches each listener at bind time, so the
 * whole set can later be detached, reattached or notified in one call. A single map from each
 * observable to its listeners is the only state. removeAllBindings leaves that map intact, so
 * createAllBindings can restore the same pairs afterwards. SmartModel keys are detached and
 * reattached through removeDependency and addDependency, while bind itself always goes through
 * addListener.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.shared.model.ModelListenerBinder;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class ModelListenerBinderImpl implements ModelListenerBinder {

    /**
     * Keys rely on Observable equals and hashCode, and a listener bound twice to the same
     * observable appears twice in its list.
     */
    private final HashMap<Observable, List<ObservableListener>> observableListenerMap = new HashMap<>();

    @Override
    public void bind(Observable observable, ObservableListener listener) {
        addListenerToObservable(listener, observable);
    }

    @Override
    public void bind(Observable[] observables, ObservableListener listener) {
        for (Observable observable: observables) {
            addListenerToObservable(listener, observable);
        }
    }
    @Override
    public void bind(Observable observable, ObservableListener[] listeners) {
        for (ObservableListener listener: listeners) {
            addListenerToObservable(listener, observable);
        }
    }


    @Override
    public void notifyAllListeners() {
        // The notified list means a listener bound to several observables gets onDataChanged only
        // once; the call order follows HashMap iteration and is unspecified.
        List<ObservableListener> notifiedListeners = new ArrayList<>();
        for (Map.Entry<Observable, List<ObservableListener>> mapEntry: observableListenerMap.entrySet()) {
            List<ObservableListener> listeners = mapEntry.getValue();
            for (ObservableListener listener: listeners) {
                if (!notifiedListeners.contains(listener)) {
                    listener.onDataChanged();
                    notifiedListeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeAllBindings() {
        // The map is not cleared here, so the recorded pairs survive for createAllBindings.
        for (Map.Entry<Observable, List<ObservableListener>> mapEntry: observableListenerMap.entrySet()) {
            for (ObservableListener listener: mapEntry.getValue()) {
                if (mapEntry.getKey() instanceof SmartModel) {
                    ((SmartModel) mapEntry.getKey()).removeDependency(listener);
                }
                else {
                    mapEntry.getKey().removeListener(listener);
                }
            }
        }
    }

    @Override
    public void createAllBindings() {
        for (Map.Entry<Observable, List<ObservableListener>> mapEntry: observableListenerMap.entrySet()) {
            for (ObservableListener listener: mapEntry.getValue()) {
                if (mapEntry.getKey() instanceof SmartModel) {
                    ((SmartModel) mapEntry.getKey()).addDependency(listener);
                }
                else {
                    mapEntry.getKey().addListener(listener);
                }

            }
        }
    }

    private void addListenerToObservable(ObservableListener listener, Observable observable) {
        observable.addListener(listener);
        // The first binding for an observable creates its list, so the requireNonNull below always
        // finds one.
        if (observableListenerMap.get(observable) == null) {
            observableListenerMap.put(observable, new ArrayList<>());
        }
        Objects.requireNonNull(observableListenerMap.get(observable)).add(listener);
    }

}

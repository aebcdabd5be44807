/*
 * Records which listeners are bound to which observables, so an owner can attach, detach and
 * refresh the whole set together. bind attaches each pair at once and keeps it in a map.
 * createAllBindings and removeAllBindings then walk that map, going through addDependency and
 * removeDependency for SmartModel keys so those models can start or stop their own upstream
 * bindings.
 */
package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelListenerBinderImpl implements ModelListenerBinder {

    /**
     * Keyed by observable. A listener bound twice to the same observable appears twice in that
     * observable's list.
     */
    private final HashMap<Observable, List<ObservableListener>> observableListenerMap = new HashMap<>();

    @Override
    public void bind(Observable model, ObservableListener listener) {
       addListenerToObservable(listener, model);
    }

    @Override
    public void bind(Observable[] models, ObservableListener listener) {
        for (Observable model : models) {
            addListenerToObservable(listener, model);
        }
    }

    @Override
    public void bind(Observable model, ObservableListener[] listeners) {
        for (ObservableListener observableListener : listeners) {
            addListenerToObservable(observableListener, model);
        }
    }

    @Override
    public void notifyAllListeners() {
        // A listener bound to several observables is called only once: with L bound to A and B,
        // L.onDataChanged runs a single time. HashMap iteration order decides which listener goes
        // first.
        List<ObservableListener> completed = new ArrayList<>();
        for (Map.Entry<Observable, List<ObservableListener>> entry : observableListenerMap.entrySet()) {
            for (ObservableListener listener : entry.getValue()) {
                if (!completed.contains(listener)) {
                    listener.onDataChanged();
                    completed.add(listener);
                }
            }
        }
    }

    @Override
    public void removeAllBindings() {
        for (Map.Entry<Observable, List<ObservableListener>> entry : observableListenerMap.entrySet()) {
            for (ObservableListener listener : entry.getValue()) {
                if (entry.getKey() instanceof SmartModel) {
                    ((SmartModel) entry.getKey()).removeDependency(listener);
                } else {
                    entry.getKey().removeListener(listener);
                }
            }
        }
    }

    @Override
    public void createAllBindings() {
        for (Map.Entry<Observable, List<ObservableListener>> entry : observableListenerMap.entrySet()) {
            for (ObservableListener listener : entry.getValue()) {
                if (entry.getKey() instanceof SmartModel) {
                    ((SmartModel) entry.getKey()).addDependency(listener);
                } else {
                    entry.getKey().addListener(listener);
                }
            }
        }
    }

    /**
     * Each observable's list is created on its first binding.
     */
    private void addListenerToObservable(ObservableListener observableListener, Observable model) {
        model.addListener(observableListener);

        if (observableListenerMap.get(model) == null) {
            observableListenerMap.put(model, new ArrayList<>());
        }
        observableListenerMap.get(model).add(observableListener);
    }
}

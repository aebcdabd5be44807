/*
 * A model that also listens to other observables, and keeps those upstream bindings only while
 * something depends on it. Subclasses declare bindings through bind in createBindings, which
 * afterInject calls. The first dependency triggers onActive, which attaches every recorded binding
 * and calls onDataChanged. Removing the last dependency triggers onInactive, which detaches the
 * bindings. Upstream SmartModels are reached through addDependency too, so activation spreads
 * along a chain of models.
 */
package com.valberex.architecture.component.shared.model;

import android.util.Log;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SmartModel<T> extends Model<T> implements ObservableListener {

    private final HashMap<Observable, List<ObservableListener>> observableListenerMap = new HashMap<>(); // <Model, Listeners to notify>
    /**
     * Listeners that currently depend on this model; whether the list is empty decides if the
     * model is active.
     */
    private final List<ObservableListener> dependencies = new ArrayList<>();
    private boolean active;

    protected abstract void createBindings();

    protected void afterInject() {
        createBindings();
    }

    public void addDependency(ObservableListener dependency) {
        // wasActive is read before the list changes, so onActive runs only on the step from zero
        // dependencies to one.
        boolean wasActive = dependencies.size() > 0;

        if (!dependencies.contains(dependency)) {
            dependencies.add(dependency);
        } else {
            // A duplicate is logged and not counted again, but it is still passed to addListener
            // below.
            Utils.loge(getClass().getName() +  " dependency not added, already exists " + dependency);
        }

        if (!wasActive && dependencies.size() > 0) {
            // onActive runs before the new dependency is registered as a listener.
            onActive();
        }

        addListener(dependency);
    }

    public void removeDependency(ObservableListener dependency) {
        boolean wasActive = dependencies.size() > 0;

        // Removing a listener that is not a dependency leaves the count unchanged and does not
        // deactivate the model.
        dependencies.remove(dependency);

        if (wasActive && dependencies.size() == 0) {
            onInactive();
        }

        removeListener(dependency);
    }

    protected void bind(ObservableListener observableListener, Observable... models) {
        for (Observable model : models) {
            addListenerToObservable(observableListener, model);
        }
    }

    /**
     * SmartModel targets go through addDependency so they activate when bound. The pair is also
     * recorded so it can be detached and re-attached later.
     */
    private void addListenerToObservable(ObservableListener observableListener, Observable model) {
        if (model instanceof SmartModel) {
            ((SmartModel) model).addDependency(observableListener);
        } else {
            model.addListener(observableListener);
        }

        model.addListener(observableListener);

        if (observableListenerMap.get(model) == null) {
            observableListenerMap.put(model, new ArrayList<>());
        }
        observableListenerMap.get(model).add(observableListener);
    }

    private void removeAllBindings() {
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

    private void createAllBindings() {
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
     * Reflects whether onActive or onInactive ran last.
     */
    protected boolean isActive() {
        return active;
    }

    protected void onActive() {
        this.active = true;
        createAllBindings();
        onDataChanged();
    }

    protected void onInactive() {
        this.active = false;
        Log.i("HelloWorld", "onInactive() called with: ");
        removeAllBindings();
    }
}

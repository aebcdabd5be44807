package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

/**
 * Records observable-listener pairs so that they can be attached, detached and notified together.
 */
public interface ModelListenerBinder {
    void bind(Observable model, ObservableListener listener);

    void bind(Observable[] models, ObservableListener listener);

    void bind(Observable model, ObservableListener[] listeners);

    void notifyAllListeners();

    void removeAllBindings();

    void createAllBindings();
}

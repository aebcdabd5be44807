package com.valberex.architecture.component.shared.observable;

/**
 * Told when the observed value changed.
 */
public interface ObservableListener {
    void onDataChanged();
}

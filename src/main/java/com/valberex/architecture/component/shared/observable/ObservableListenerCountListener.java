package com.valberex.architecture.component.shared.observable;

/**
 * Told when the number of listeners of an observable changed.
 */
public interface ObservableListenerCountListener {
    void onListenerCountChanged(int previousCount, int newCount);
}

/*
 * Keeps a duplicate-free list of change listeners and a separate list of listener-count listeners,
 * and each list is guarded by its own lock. Every notification copies its list under the lock and
 * then calls the copy outside the lock, so a callback can add or remove listeners without hitting
 * a ConcurrentModificationException. Count listeners hear only of real additions and removals, and
 * they receive the sizes from before and after the change.
 */
package com.valberex.architecture.component.shared.observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its listeners, each at most once, in the order they were added, and tells them of changes.
 * Listeners may add or remove listeners while being notified.
 */
public class Observable {

    private final List<ObservableListener> listeners = new ArrayList<>();
    /**
     * Has a separate lock, and count callbacks run after the listeners lock has been released.
     */
    private final List<ObservableListenerCountListener> countListeners = new ArrayList<>();

    public void addListener(ObservableListener listener) {
        int previous;
        synchronized (listeners) {
            // Null listeners and listeners already present are ignored, and no count change is
            // reported for them.
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            previous = listeners.size();
            listeners.add(listener);
        }
        // The pair is taken inside the lock, e.g. 2 listeners becoming 3 reports (2, 3).
        notifyListenerCountChanged(previous, previous + 1);
    }

    public void removeListener(ObservableListener listener) {
        int previous;
        synchronized (listeners) {
            previous = listeners.size();
            // remove returns false for a listener that is absent, so nothing is reported in that
            // case.
            if (!listeners.remove(listener)) {
                return;
            }
        }
        notifyListenerCountChanged(previous, previous - 1);
    }

    public int getListenerCount() {
        synchronized (listeners) {
            return listeners.size();
        }
    }

    public void addListenerCountListener(ObservableListenerCountListener listener) {
        synchronized (countListeners) {
            if (!countListeners.contains(listener)) {
                countListeners.add(listener);
            }
        }
    }

    public void removeListenerCountListener(ObservableListenerCountListener listener) {
        synchronized (countListeners) {
            countListeners.remove(listener);
        }
    }

    public void notifyDataChanged() {
        List<ObservableListener> copy;
        synchronized (listeners) {
            // Snapshot: a listener added during this pass is first called on the next pass, and a
            // listener removed during it is still called this time.
            copy = new ArrayList<>(listeners);
        }
        for (ObservableListener listener : copy) {
            listener.onDataChanged();
        }
    }

    private void notifyListenerCountChanged(int previous, int current) {
        List<ObservableListenerCountListener> copy;
        synchronized (countListeners) {
            copy = new ArrayList<>(countListeners);
        }
        for (ObservableListenerCountListener listener : copy) {
            listener.onListenerCountChanged(previous, current);
        }
    }
}

// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks; Play services cannot run here):
// a result that arrives once; success listeners added before it are called when it arrives, those added after at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private final List<OnSuccessListener<? super TResult>> listeners = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onSuccess(result);
        return this;
    }

    void setResult(TResult value) {
        List<OnSuccessListener<? super TResult>> waiting;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnSuccessListener<? super TResult> listener : waiting) {
            listener.onSuccess(value);
        }
    }
}

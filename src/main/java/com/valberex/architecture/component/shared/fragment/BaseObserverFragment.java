/*
 * Ties a fragment's model bindings to its lifecycle: subclasses declare them in bindModels once
 * the activity is created, and they are attached with fresh data on each resume and detached on
 * each pause. modelListenerBinder must be assigned before onActivityCreated.
 */
package com.valberex.architecture.component.shared.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

public abstract class BaseObserverFragment extends Fragment {

    protected ModelListenerBinderImpl modelListenerBinder;

    protected abstract void bindModels();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindModels();
    }

    @Override
    public void onResume() {
        super.onResume();
        modelListenerBinder.createAllBindings();
        // Listeners receive current values on resume even if nothing changed while the fragment
        // was paused.
        modelListenerBinder.notifyAllListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        modelListenerBinder.removeAllBindings();
    }

    /**
     * Binds the one listener to each observable given.
     */
    protected void bind(ObservableListener listener, Observable... observables) {
        modelListenerBinder.bind(observables, listener);
    }
}

/*
 * Base for non-view components that bind observables to listeners through a shared
 * ModelListenerBinderImpl, which must be assigned before afterInject runs.
 */
package com.valberex.architecture.component.shared.component;

import android.content.Context;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;

public abstract class BaseComponent {

    public Context context;
    protected ModelListenerBinderImpl modelListenerBinder;

    protected TopicHandler topicHandler;

    protected abstract void bindModels();

    /**
     * Order matters: the pairs are recorded first, then attached so SmartModels activate, then
     * each listener is called once with the current data. Nothing in this class removes these
     * bindings again.
     */
    protected void afterInject() {
        bindModels();
        modelListenerBinder.createAllBindings();
        modelListenerBinder.notifyAllListeners();
    }

    protected void bind(Observable model, ObservableListener listener) {
        modelListenerBinder.bind(model, listener);
    }

    protected void bind(Observable[] models, ObservableListener listener) {
        modelListenerBinder.bind(models, listener);
    }

    protected void bind(Observable model, ObservableListener... listeners) {
        modelListenerBinder.bind(model, listeners);
    }
}

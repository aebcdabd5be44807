package com.valberex.architecture.component.shared;

import android.app.Service;

import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;

/**
 * Base of the app's services. The generated subclass sets the beans and calls afterInject, which
 * declares the bindings, attaches them and notifies every listener once; onDestroy detaches them.
 */
public abstract class BaseService extends Service {

    /**
     * Shared by all services; equipped with the signed-in user's units.
     */
    protected static UnitPrinterBuilder.UnitPrinter unitPrinter = new UnitPrinterBuilder().build();

    protected TopicHandler topicHandler;

    protected ModelListenerBinderImpl modelListenerBinder;

    protected abstract void bindModels();

    public static void setUnitPrinters(final UnitPrinterBuilder.UnitPrinter unitPrinter) {
        BaseService.unitPrinter = unitPrinter;
    }

    protected void afterInject() {
        bindModels();
        modelListenerBinder.createAllBindings();
        modelListenerBinder.notifyAllListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (modelListenerBinder != null) {
            modelListenerBinder.removeAllBindings();
        }
    }

    protected void bind(Observable model, ObservableListener listener) {
        modelListenerBinder.bind(model, listener);
    }

    protected void bind(Observable[] models, ObservableListener listener) {
        modelListenerBinder.bind(models, listener);
    }
}

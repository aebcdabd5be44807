package com.valberex.architecture.component.shared;

import androidx.appcompat.app.AppCompatActivity;

import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;

/**
 * Base of the app's activities. The generated subclass sets the beans and calls afterInject (which
 * declares the bindings) and afterViews once the content view is set. Bindings are detached in
 * onPause; an activity that needs them again reattaches them in onResume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ModelListenerBinderImpl simpleModelListenerBinder;

    protected abstract void bindModels();

    protected void afterInject() {
        bindModels();
    }

    protected void afterViews() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (simpleModelListenerBinder != null) {
            simpleModelListenerBinder.removeAllBindings();
        }
    }

    protected void bind(Observable model, ObservableListener listener) {
        simpleModelListenerBinder.bind(model, listener);
    }

    protected void bind(Observable[] models, ObservableListener listener) {
        simpleModelListenerBinder.bind(models, listener);
    }
}

package com.valberex.architecture.component.shared;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.TopicHandler;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The base class fragment for all controller fragments within this application. It provides
 * binding management and a getter for retrieving the view for this fragment (which may never
 * be explicitly defined but may consist of a subscreen view within a view pager).
 *
 * @param <L> The listener type handled by this controller.
 * @param <P> The view type managed by this controller.
 */
public abstract class BaseControllerFragment<L, P> extends Fragment {

    /**
     * Disposed in onDestroy. With RxJava, anything added after that is disposed at once rather
     * than kept.
     */
    CompositeDisposable disposables = new CompositeDisposable();


    /**
     * A common UnitPrinter instance that will be equipped with the correct unit set for the
     * signed in user.
     */
    protected static UnitPrinterBuilder.UnitPrinter unitPrinter;

    /**
     * The topic handler managed by this fragment.
     */
    protected TopicHandler topicHandler;

    /**
     * The user unit model.
     */
    public UserUnitsModel userUnitsModel;

    /**
     * Manages the bindings between models and listeners in this fragment.
     */
    protected ModelListenerBinderImpl modelListenerBinder;


    // --------------------------------------------------------------------------------------
    // Fragment lifecycle.
    // --------------------------------------------------------------------------------------

    /**
     * Allows generic controllers to register and bind for any data appropriate to their
     * handled models.
     */
    protected abstract void bindModels();

    /**
     * Allows generic controllers to access their designated parent activities as defined
     * by their views (this means the activity containing this fragment must implement the
     * L interface or this getter will throw a class cast exception).
     *
     * @return The listener for events fired by the view managed by this controller.
     */
    @SuppressWarnings("unchecked")
    protected L getListener() {
        // The cast checks nothing because L is erased, so an activity of the wrong type fails only
        // where the result is used as L. Returns null when the fragment is not attached.
        return (L) getActivity();
    }

    /**
     * Allows generic controllers to access their designated view (as defined by the view
     * type P). The controller will either be contained within the hierarchy of the view
     * or its parent fragment.
     *
     * @return The view associated with this fragment.
     */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        // The fragment's own view wins, and the parent's view is used only when this fragment has
        // none. Returns null when neither has a view, for example before view creation or after
        // the view is destroyed.
        if(this.getView() != null) {
            return (P) this.getView();
        } else if(this.getParentFragment() != null) {
            return (P) this.getParentFragment().getView();
        } else {
            return null;
        }
    }

    /**
     * Allows for the unit printer to be set as a common instance amongst all base controllers.
     *
     * @param unitPrinter The application-wide preloaded unit printer instance.
     */
    public static void setUnitPrinters(final UnitPrinterBuilder.UnitPrinter unitPrinter) {
        // The field is static, so the printer set here is shared by every controller fragment. A
        // later call replaces it for all of them.
        BaseControllerFragment.unitPrinter = unitPrinter;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // bindModels runs here, before the first onResume, so the bindings are registered by the
        // time onResume creates them.
        super.onActivityCreated(savedInstanceState);

        // Override this method to invoke bindModels. This ensures that all subclasses will
        // have access to defined model bindings.
        bindModels();
    }

    @Override
    public void onResume() {
        // Listeners are attached only while resumed and detached in onPause. The updateView call
        // below catches up on changes missed while paused.
        super.onResume();

        // Create all defined bindings between models and listeners (observers).
        modelListenerBinder.createAllBindings();

        // Manually invoke the updateView method. This ensures that the screen will be fully
        // updated with the latest backing model data during the activity resume.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        modelListenerBinder.removeAllBindings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Adds a disposable object to the existing list contained within this fragment.
     * @param disposable The new disposable to add to the list.
     */
    public void addDisposable(final Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Binds a single observer to the provided model.
     *
     * @param model The observable model of interest.
     * @param modelListener The listener to receive any data change callbacks.
     */
    protected void bind(final Observable model, final ObservableListener modelListener) {
        modelListenerBinder.bind(model, modelListener);
    }

    /**
     * Binds a single observer to multiple models.
     *
     * @param listener The listener of interest.
     * @param models The entities to observe.
     */
    protected void bind(final ObservableListener listener, final Observable... models) {
        // The argument order is swapped to reach the binder's (models, listener) form.
        modelListenerBinder.bind(models, listener);
    }

    /**
     * Binds a single observer to a collection of models.
     *
     * @param models The collection of observable models of interest.
     * @param modelListener The callback listener associated with this binding.
     */
    protected void bind(final Observable[] models, final ObservableListener modelListener) {
        modelListenerBinder.bind(models, modelListener);
    }

    /**
     * Binds multiple listeners to a model.
     *
     * @param model The observable model of interest.
     * @param listeners The callback designees associated with this binding.
     */
    protected void bind(final Observable model, final ObservableListener... listeners) {
        // A single listener resolves to the non-varargs bind above. This overload applies only to
        // zero or several listeners.
        modelListenerBinder.bind(model, listeners);
    }

    /**
     * Updates the subscreen view contents based on currently available model data.
     */
    public void updateView() {
        // Nothing is notified while no binder has been set.
        if(modelListenerBinder != null) {
            modelListenerBinder.notifyAllListeners();
        }
    }

    /**
     * Intercepts activity back button (or swipe backward) events. This method reaches
     * into the current backstack and typically pops the top backstack entry. However,
     * if this fragment contains another child fragment(s) that invokes the method, that
     * handling will be deferred to the child backstacks first.
     *
     * @return True if the backstack contains remaining items and a pop has been performed;
     * false if no additional swipe backward stages remain and the invoking activity should
     * proceed to the next stage event (usually exiting the activity).
     */
    public boolean onBackPressed() {
        getChildFragmentManager();
        getChildFragmentManager().getFragments();
        // Children are asked first, depth-first. The first child that handles the event stops the
        // search.
        for (Fragment childFragment :  getChildFragmentManager().getFragments()) {
            if (childFragment instanceof BaseControllerFragment) {
                if(((BaseControllerFragment) childFragment).onBackPressed()) {
                    // Swipe backward event has been deferred to a child fragment. Return immediately
                    return true;
                }
            }
        }

        // Swipe backward event has not been deferred to a child fragment.
        // Determine if this fragment's backstack contains entries. If not, then
        // return false. Return true if the backstack contained entries.
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            // popBackStack is asynchronous, so the entry count drops only after the pending
            // transaction runs. True is returned as soon as any entries exist.
            getChildFragmentManager().popBackStack("", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }

        // Returning false hands the event back to the activity, which usually ends it.
        return false;
    }

    /**
     * Hook that subclasses may override to run code after injection.
     */
    protected void afterInject() {}
}

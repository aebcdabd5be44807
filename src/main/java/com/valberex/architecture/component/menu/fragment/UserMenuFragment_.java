/*
 * Extends UserMenuFragment with dependency wiring and view lookup from the AndroidAnnotations
 * runtime. onCreate injects the binder, topic handler and the user, vehicle, GPS and location
 * models before the base onCreate runs, then calls afterInject. onCreateView uses the base class's
 * view when there is one and otherwise inflates the user menu layout; contentView_ keeps it for
 * lookups until onDestroyView. After onViewCreated, the fragment's own notifier calls back
 * onViewChanged, which runs afterViews. Instances come from builder(), which copies its arguments
 * onto a new fragment.
 */
package com.valberex.architecture.component.menu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleDiagnosticsStateModel_;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.menu.model.GpsStateModel_;
import com.valberex.architecture.component.menu.model.UserMenuModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel_;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserMenuFragment_
        extends UserMenuFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * The fragment's view from onCreateView until onDestroyView, null outside that span.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment; init_ registers with it, onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; at most one bean per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current, so init_'s registration reaches it rather than
        // another fragment's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after injection, so the base onCreate sees every model field and the effects of
        // afterInject.
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so later beans do not attach to this
        // fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before the view is created or after it is destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class means it supplies no layout of its own, so the default
        // user menu layout is used.
        if (contentView_ == null) {
            // attachToRoot is false because the fragment's view is attached to the container by
            // the fragment framework, not by the inflater.
            contentView_ = inflater.inflate(R.layout.fragment_user_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown so the old view is not kept and lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only the binder gets this fragment as root; every other dependency is fetched with the
        // Activity.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userMenuModel = UserMenuModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        userLanguageModel = UserLanguageModel_.getInstance_(getActivity());
        vehicleDiagnosticsStateModel = VehicleDiagnosticsStateModel_.getInstance_(getActivity());
        vehicleUpdateInfoModel = VehicleUpdateInfoModel_.getInstance_(getActivity());
        gpsStateModel = GpsStateModel_.getInstance_(getActivity());
        locationModel = LocationModel_.getInstance_(getActivity());
        // Called once all ten fields above are assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the base onViewCreated, so afterViews runs on a finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Replaces any bean already stored for the same class.
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, UserMenuFragment> {

        @Override
        public UserMenuFragment build() {
            UserMenuFragment_ fragment_ = new UserMenuFragment_();
            // Hands the builder's collected arguments to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}

/*
 * Adds dependency injection and the view lifecycle to MapFragment. In onCreate, with its own
 * notifier installed, it fills all seventeen bean fields, registers itself for view changes and
 * calls afterInject; only then does the superclass onCreate run. onCreateView inflates the layout
 * unless the superclass supplies a view. onViewCreated fires the notifier, which calls back
 * onViewChanged and so afterViews. As a result, afterInject runs once per fragment instance, and
 * afterViews runs each time a new view is created.
 */
package com.valberex.architecture.component.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.map.model.FollowLocationModel_;
import com.valberex.architecture.component.map.model.UserWaitingLocationModel_;
import com.valberex.architecture.component.map.model.VehicleLocationModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ApiKeyModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects MapFragment's beans, inflates view_map (its root is MapView_) and runs afterViews once
 * the view exists.
 */
public final class MapFragment_
    extends MapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment. This fragment registers itself on it during onCreate, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registration in init_ attaches to this fragment.
        // The previous notifier is restored so that later registrations elsewhere do not reach it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while no view exists, which is before onCreateView and after onDestroyView.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; view_map is inflated only when the
        // superclass returns null. attachToRoot is false because the fragment manager adds the
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old view, so that afterViews after a recreation works on the new view and
        // lookups in between return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This is the only bean here built with the fragment as well as the activity; all the
        // others take only the activity.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        cmbtWrapper = CMBTWrapper_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        vehicleLocationModel = VehicleLocationModel_.getInstance_(getActivity());
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(getActivity());
        followLocationModel = FollowLocationModel_.getInstance_(getActivity());
        locationModel = LocationModel_.getInstance_(getActivity());
        userWaitingLocationModel = UserWaitingLocationModel_.getInstance_(getActivity());
        apiKeyModel = ApiKeyModel_.getInstance_(getActivity());
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(getActivity());
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        nightStateModel = NightStateModel_.getInstance_(getActivity());
        userModel = UserModel_.getInstance_(getActivity());
        // Registered once, on the notifier installed in onCreate. Every later onViewCreated
        // therefore calls onViewChanged, including the one after the view is destroyed and created
        // again.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs after every bean field above is set and before super.onCreate, so afterInject can
        // use all of them but no view exists yet.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached to contentView_ by now, so the afterViews this triggers can find
        // child views through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MapFragment_.FragmentBuilder_ builder() {
        return new MapFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Gives null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called by the notifier after every view creation. afterViews must therefore cope with
        // running more than once on the same fragment.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MapFragment_.FragmentBuilder_, MapFragment>
    {

        @Override
        public MapFragment build() {
            MapFragment_ fragment_ = new MapFragment_();
            // The builder's arguments become the fragment's arguments and are kept if the
            // framework recreates it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

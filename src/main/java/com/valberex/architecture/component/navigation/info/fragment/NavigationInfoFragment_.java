/*
 * Extends NavigationInfoFragment with argument reading and dependency wiring from the
 * AndroidAnnotations runtime. onCreate first reads the optional destination argument, then injects
 * the models, geocoder and route calculator and calls afterInject, all before the base onCreate.
 * The view comes from the base onCreateView and is kept for lookups until onDestroyView. builder()
 * creates the fragment and can carry a destination, which is stored under DESTINATION_LAT_LNG_ARG
 * and read back during injection.
 */
package com.valberex.architecture.component.navigation.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.location.model.LocationModel_;
import com.valberex.architecture.component.navigation.geocoder.GoogleGeocoder_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel_;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel_;
import com.valberex.architecture.component.navigation.routecalculator.MapboxRouteCalculator_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationInfoFragment_
    extends NavigationInfoFragment
    implements BeanHolder, HasViews
{

    /**
     * The key used both by the builder's destinationLatLng and by injectFragmentArguments_;
     * changing one side alone would drop the destination.
     */
    public static final String DESTINATION_LAT_LNG_ARG = "destinationLatLng";
    /**
     * The base class's view from onCreateView until onDestroyView, else null.
     */
    private View contentView_;
    /**
     * Beans keyed by class, at most one per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static NavigationInfoFragment_.FragmentBuilder_ builder() {
        return new NavigationInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current during injection and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after injection, so the base onCreate sees the destination and every dependency.
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released after the base teardown so lookups return null and the old view can be freed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Reads arguments first; they must have been set before onCreate, which the builder does
        // in build().
        injectFragmentArguments_();
        // The binder gets this fragment as its root, unlike the shared models.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        locationModel = LocationModel_.getInstance_(getActivity());
        routeCalculationStartModel = RouteCalculationStartModel_.getInstance_(getActivity());
        routeCalculationDestinationModel = RouteCalculationDestinationModel_.getInstance_(getActivity());
        routeCalculationAddressModel = RouteCalculationAddressModel_.getInstance_(getActivity());
        // The shared models below are the app-wide singletons, so state set here is visible to
        // every other user of them.
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        navigationInfoModel = NavigationInfoModel_.getInstance_(getActivity());
        nextTurnInfoModel = NextTurnInfoModel_.getInstance_(getActivity());
        arriveModel = ArriveModel_.getInstance_(getActivity());
        // A new geocoder for each fragment, holding the Activity as its context and this fragment
        // as root.
        geoCoder = GoogleGeocoder_.getInstance_(getActivity(), this);
        routeCalculator = MapboxRouteCalculator_.getInstance_(getActivity(), this);
        // Must follow the route calculator assignment, because afterInject registers this fragment
        // as its listener.
        afterInject();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before the view exists or after it is destroyed.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // A later put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // With no arguments or no destination key, destinationLatLng stays null and the panel
        // opens in address search.
        if (args!= null) {
            if (args.containsKey(DESTINATION_LAT_LNG_ARG)) {
                // Cast back to LatLng, which must therefore be Serializable, as the builder stores
                // it that way.
                destinationLatLng = ((LatLng) args.getSerializable(DESTINATION_LAT_LNG_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationInfoFragment_.FragmentBuilder_, NavigationInfoFragment>
    {

        @Override
        public NavigationInfoFragment build() {
            NavigationInfoFragment_ fragment_ = new NavigationInfoFragment_();
            // Carries the builder's arguments, including any destination, to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NavigationInfoFragment_.FragmentBuilder_ destinationLatLng(LatLng destinationLatLng) {
            // Stored as a Serializable under the same key injectFragmentArguments_ reads.
            args.putSerializable(DESTINATION_LAT_LNG_ARG, destinationLatLng);
            return this;
        }

    }

}

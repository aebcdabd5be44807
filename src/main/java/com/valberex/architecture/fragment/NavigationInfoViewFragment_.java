/*
 * Fills NavigationInfoViewFragment's destination from its arguments, injects the shared
 * NightStateModel, and saves and restores nightModeActive across recreation. FragmentBuilder_ puts
 * the destination into the arguments bundle, and onCreate's init_ reads it before the parent
 * onCreate creates the child fragment. Once the view exists, the fragment's own notifier is told
 * of the change.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.shared.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationInfoViewFragment_
    extends NavigationInfoViewFragment
    implements BeanHolder, HasViews
{

    public static final String DESTINATION_LAT_LNG_ARG = "destinationLatLng";
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static NavigationInfoViewFragment_.FragmentBuilder_ builder() {
        return new NavigationInfoViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ and the parent onCreate run,
        // then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first so destinationLatLng is set before super.onCreate builds the
        // child. The model is injected before onCreateView subscribes to it.
        injectFragmentArguments_();
        // NightStateModel_.getInstance_ supplies the model instance the theme listener observes.
        nightStateModel = NightStateModel_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class that was never put.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(DESTINATION_LAT_LNG_ARG)) {
                // Read as a Serializable to match the builder's putSerializable; a missing key
                // leaves destinationLatLng null.
                destinationLatLng = ((LatLng) args.getSerializable(DESTINATION_LAT_LNG_ARG));
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no saved state, so the field keeps its default of false.
        if (savedInstanceState == null) {
            return ;
        }
        // The restored flag holds until onCreateView, which overwrites it with the model's current
        // value.
        nightModeActive = savedInstanceState.getBoolean("nightModeActive");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Written under the same key that restoreSavedInstanceState_ reads.
        bundle_.putBoolean("nightModeActive", nightModeActive);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NavigationInfoViewFragment_.FragmentBuilder_, NavigationInfoViewFragment>
    {


        @Override
        public NavigationInfoViewFragment build() {
            NavigationInfoViewFragment_ fragment_ = new NavigationInfoViewFragment_();
            // The builder's bundle becomes the fragment's arguments, so the destination is
            // available in init_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NavigationInfoViewFragment_.FragmentBuilder_ destinationLatLng(LatLng destinationLatLng) {
            // For example, builder().destinationLatLng(p).build() stores p under
            // DESTINATION_LAT_LNG_ARG, and onCreate later restores it into destinationLatLng.
            args.putSerializable(DESTINATION_LAT_LNG_ARG, destinationLatLng);
            return this;
        }

    }

}

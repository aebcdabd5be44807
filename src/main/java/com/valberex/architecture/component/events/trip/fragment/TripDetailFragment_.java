/*
 * Wires up the trip detail fragment. onCreate first reads the URL argument and fills the models
 * and helpers through their getInstance_ factories, then runs the parent's onCreate. The class
 * keeps the inflated root view for id lookups and a bean map for this fragment. Its builder puts
 * the trip URL into the arguments bundle of each new fragment.
 */
package com.valberex.architecture.component.events.trip.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.events.model.TripDetailFavouriteUrlModel_;
import com.valberex.architecture.component.events.model.TripDetailModel_;
import com.valberex.architecture.component.events.model.TripDetailUnFavouriteUrlModel_;
import com.valberex.architecture.component.events.model.TripSharableImageUrlModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripDetailFragment_
    extends TripDetailFragment
    implements HasViews, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * The builder and injectFragmentArguments_ share this key, so the URL written by one is the
     * URL read by the other.
     */
    public final static String TRIP_DETAIL_URL_ARG = "tripDetailUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current during injection and the parent's onCreate, so
        // view-change listeners registered then attach to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so tripDetailUrl and every model are set before
        // the parent's lifecycle code can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, or after onDestroyView, no content view is held, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is dropped so the fragment does not keep a destroyed view hierarchy alive.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // Unlike the other factories, the listener binder also receives this fragment.
        this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        this.topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        this.userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        this.tripDetailModel = TripDetailModel_.getInstance_(getActivity());
        this.tripDetailFavouriteUrlModel = TripDetailFavouriteUrlModel_.getInstance_(getActivity());
        this.tripDetailUnFavouriteUrlModel = TripDetailUnFavouriteUrlModel_.getInstance_(getActivity());
        this.tripSharableImageUrlModel = TripSharableImageUrlModel_.getInstance_(getActivity());
        this.volleyHandler = VolleyHandler_.getInstance_(getActivity());
        this.headerHelper = HeaderHelper_.getInstance_(getActivity());
        // afterInject runs only once every field above has been assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after the parent's onViewCreated has run, so they see a
        // complete view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The URL is set only when the key is present; otherwise tripDetailUrl stays null.
            if (args_.containsKey(TRIP_DETAIL_URL_ARG)) {
                this.tripDetailUrl = args_.getString(TRIP_DETAIL_URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TripDetailFragment>
    {

        @Override
        public TripDetailFragment build() {
            TripDetailFragment_ fragment_ = new TripDetailFragment_();
            // Each build makes a new fragment that carries the builder's arguments bundle.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ tripDetailUrl(String tripDetailUrl) {
            args.putString(TRIP_DETAIL_URL_ARG, tripDetailUrl);
            return this;
        }
    }

}

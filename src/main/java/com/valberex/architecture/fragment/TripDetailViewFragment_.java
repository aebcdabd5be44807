/*
 * Carries tripDetailUrl through the fragment arguments and tracks the root view. FragmentBuilder_
 * stores the url in the arguments Bundle under TRIP_DETAIL_URL_ARG. onCreate reads it into the
 * field and then runs TripDetailViewFragment's onCreate, which passes it on to the controller.
 * onCreateView and onDestroyView set and clear the root view that internalFindViewById searches,
 * and onViewCreated notifies this fragment's OnViewChangedNotifier.
 */
package com.valberex.architecture.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the tripDetailUrl argument before the base class's onCreate runs.
 */
public final class TripDetailViewFragment_
    extends TripDetailViewFragment
    implements BeanHolder, HasViews
{

    public static final String TRIP_DETAIL_URL_ARG = "tripDetailUrl";
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier comes back after super.onCreate, so this fragment's notifier is
        // current only while the fragment is being created.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so TripDetailViewFragment builds the controller with the url from the
        // arguments.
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
        // Runs after super.onViewCreated, so listeners see the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root makes internalFindViewById return null until a new view is created.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast of the map entry; a class that was never put returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args != null) {
            // Without the key the field stays null, and a newly built controller gets a null url.
            if (args.containsKey(TRIP_DETAIL_URL_ARG)) {
                tripDetailUrl = args.getString(TRIP_DETAIL_URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TripDetailViewFragment>
    {

        @Override
        public TripDetailViewFragment build() {
            TripDetailViewFragment_ fragment_ = new TripDetailViewFragment_();
            // The Bundle filled by tripDetailUrl() becomes the arguments, so the url is kept when
            // the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ tripDetailUrl(String tripDetailUrl) {
            args.putString(TRIP_DETAIL_URL_ARG, tripDetailUrl);
            return this;
        }
    }

}

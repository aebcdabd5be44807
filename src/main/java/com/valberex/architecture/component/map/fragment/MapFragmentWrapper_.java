/*
 * Adds bean injection and view tracking to MapFragmentWrapper. onCreate installs this fragment's
 * own notifier while nightStateModel is set and the superclass runs. onCreateView keeps whatever
 * view the superclass returns and inflates the layout only when that view is null. onViewCreated
 * then notifies whatever was registered during creation. builder() produces instances whose
 * arguments come from the builder.
 */
package com.valberex.architecture.component.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_map_wrapper, whose frameLayout receives the map fragment.
 */
public final class MapFragmentWrapper_
    extends MapFragmentWrapper
    implements BeanHolder, HasViews
{

    /**
     * Per-fragment notifier. Listeners registered during onCreate attach to it, and it fires once
     * each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ and super.onCreate so that their registrations go to this
        // fragment. Restoring the previous notifier afterwards stops it leaking into other objects
        // created later.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups at those
        // times give null instead of searching a stale view.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_map_wrapper, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference releases the destroyed view hierarchy and makes later lookups
        // return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so nightStateModel is already set for anything the
        // superclass does in onCreate.
        nightStateModel = NightStateModel_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means listeners see a fully created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MapFragmentWrapper_.FragmentBuilder_ builder() {
        return new MapFragmentWrapper_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for any class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Putting the same class twice replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MapFragmentWrapper_.FragmentBuilder_, MapFragmentWrapper>
    {

        @Override
        public MapFragmentWrapper build() {
            MapFragmentWrapper_ fragment_ = new MapFragmentWrapper_();
            // Fragment arguments are restored by the framework when it recreates the fragment, so
            // builder values survive that.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

/*
 * Subclass of ContactSupportFragment that supplies its dependencies and view lookup. onCreate
 * installs its own view-change notifier and fills the injected fields with instances tied to the
 * hosting activity. It then calls afterInject before the base onCreate. The content view is held
 * between onCreateView and onDestroyView for internalFindViewById, and view listeners are notified
 * in onViewCreated. It also stores beans by class and provides a builder that creates instances
 * carrying arguments.
 */
package com.valberex.architecture.component.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactSupportFragment_
        extends ContactSupportFragment
        implements HasViews, BeanHolder {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ and super.onCreate sends any view-listener
        // registrations made during them to this fragment's notifier; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view here keeps lookups from reaching a destroyed view tree.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // All fields must be assigned before afterInject, which reads userModel. getActivity is
        // valid here because this runs from onCreate.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userModel = UserModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        // afterInject therefore runs inside onCreate, before the base class's onCreate.
        afterInject();
    }

    @Override
    public void onViewCreated(final android.view.View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners registered through the notifier are told the view is ready only after the base
        // setup is done.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * @return A builder for creating a ContactSupportFragment.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanType) {
        // Returns null for a type that was never stored; each class maps to one bean.
        return (T) beans_.get(beanType);
    }

    public <T> void putBean(Class<T> beanType, T bean) {
        // A second bean of the same class replaces the first.
        beans_.put(beanType, bean);
    }


    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ContactSupportFragment> {

        @Override
        public ContactSupportFragment build() {
            // Always builds this subclass, so the injection in onCreate takes place; args come
            // from the builder's collected arguments.
            ContactSupportFragment_ fragment_ = new ContactSupportFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

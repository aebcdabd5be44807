/*
 * Concrete subclass of the recovery fragment that supplies its beans and view lookup. onCreate
 * installs this fragment's view-change notifier, runs init_ to fetch every bean and call
 * afterInject, runs the base onCreate, and then restores the previous notifier. onCreateView keeps
 * the root view for internalFindViewById, onDestroyView releases it, and onViewCreated fires the
 * notifier. FragmentBuilder_ creates instances carrying their arguments, and getBean and putBean
 * keep a map of beans keyed by class.
 */
package com.valberex.architecture.component.passwordrecovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.passwordrecovery.model.UserPasswordRecoveryRequestModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPasswordRecoveryFragment_
    extends UserPasswordRecoveryFragment
    implements HasViews, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be restored once this fragment's setup ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so every bean field and afterInject are in place by
        // the time the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return ((T)(contentView_ == null?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The base cleanup, which removes the pending hide callback, runs first; only then is the
        // root reference dropped.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Fills bean fields declared higher in the class hierarchy as well as this fragment's own,
        // each looked up through the hosting activity.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        userPasswordRecoveryRequestModel = UserPasswordRecoveryRequestModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        userApiContextModel = UserApiContextModel_.getInstance_(getActivity());
        // afterInject runs last because it reads the recovery request model and other beans set
        // just above.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after the base class has set up the view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserPasswordRecoveryFragment_ .FragmentBuilder_ builder() {
        return new UserPasswordRecoveryFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UserPasswordRecoveryFragment_.FragmentBuilder_, UserPasswordRecoveryFragment>
    {


        @Override
        public UserPasswordRecoveryFragment build() {
            UserPasswordRecoveryFragment_ fragment_ = new UserPasswordRecoveryFragment_();
            // Passes the arguments collected by the builder to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

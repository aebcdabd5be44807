/*
 * Wraps the insurance purchasing fragment with injection and view lifecycle. onCreate obtains the
 * shared models, user and vehicle data, header helper and request handler and then calls
 * afterInject, all before the base onCreate. onCreateView falls back to the
 * view_insurance_purchasing layout, and onViewCreated triggers afterViews through this fragment's
 * own notifier. The root view is kept for internalFindViewById lookups until onDestroyView, and
 * the nested builder creates instances with arguments.
 */
package com.valberex.architecture.component.insurance.fragment.purchasing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.insurance.model.SelectedInsurancePackageModel_;
import com.valberex.architecture.component.insurance.model.VehicleInsuranceBuyingInProgressModel_;
import com.valberex.architecture.component.insurance.model.VehicleInsuranceModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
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
 * Injects the beans before the base class's onCreate runs, inflates view_insurance_purchasing and then runs afterViews.
 */
public final class InsurancePurchasingFragment_
    extends InsurancePurchasingFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Holds the root view between onCreateView and onDestroyView; null outside that span.
     */
    private View contentView_;
    /**
     * Own notifier so that only this fragment's afterViews runs when its view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment bean store keyed by class; a key never stored reads back as null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap brackets init_ so its registration reaches this fragment's notifier;
        // restoring the previous one keeps nested creation of other components working.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the beans are ready for the base class's own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups outside the view's lifetime yield null instead of throwing.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; only a null result leads to inflating the
        // default layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            contentView_ = inflater.inflate(R.layout.view_insurance_purchasing, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field lets the destroyed view tree be collected while the fragment lives
        // on.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This registration is what later routes onViewCreated to afterViews.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The listener binder is the only bean handed this fragment; the rest are singletons
        // fetched with the activity context.
        this.modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        this.topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        this.userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        this.userModel = UserModel_.getInstance_(getActivity());
        this.userApiContextModel = UserApiContextModel_.getInstance_(getActivity());
        this.userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        this.vehicleInsuranceModel = VehicleInsuranceModel_.getInstance_(getActivity());
        this.insuranceBuyingInProgressModel = VehicleInsuranceBuyingInProgressModel_.getInstance_(getActivity());
        this.selectedInsurancePackageModel = SelectedInsurancePackageModel_.getInstance_(getActivity());
        this.headerHelper = HeaderHelper_.getInstance_(getActivity());
        this.volleyHandler = VolleyHandler_.getInstance_(getActivity());
        // afterInject sees every injected field, since it runs after all of them are assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the view hierarchy is complete when afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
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

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InsurancePurchasingFragment>
    {

        @Override
        public InsurancePurchasingFragment build() {
            InsurancePurchasingFragment_ fragment_ = new InsurancePurchasingFragment_();
            // Passing args as the fragment's arguments keeps them across recreation by the
            // framework.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}

/*
 * Builds the vehicle metadata fragment. During onCreate it fetches its dependencies, among them
 * the vehicle config, the metadata value model and CMBTWrapper, before afterInject runs. The view
 * comes from the parent or, if that returns null, from the fragment_vehicle_metadata layout. No
 * views are looked up and no afterViews step follows view creation.
 */
package com.valberex.architecture.component.vehicle.fragment.metadata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleMetadataValueModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.standinModels.VehicleConfigModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleMetadataFeatureFragment_ extends VehicleMetadataFeatureFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    /**
     * Made current during onCreate so the registration in init_ attaches here; it is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier goes in, injection runs, the parent creates with fields set,
        // and the earlier notifier is restored last.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view exists, before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The default layout is used only when the parent gives none; it is inflated unattached,
        // and the container supplies only layout parameters.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_vehicle_metadata, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups after destruction return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Every dependency comes from a getInstance_ factory with the host activity and is set
        // before afterInject runs.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        vehicleConfigModel = VehicleConfigModel_.getInstance_(getActivity());
        cmbtWrapper = CMBTWrapper_.getInstance_(getActivity());
        vehicleMetadataValueModel = VehicleMetadataValueModel_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the registered listeners; this fragment's own onViewChanged does nothing.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for any class that was never stored with putBean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VehicleMetadataFeatureFragment> {

        @Override
        public VehicleMetadataFeatureFragment build() {
            // Returns the subclass so the injection runs; no arguments are defined.
            VehicleMetadataFeatureFragment_ fragment_ = new VehicleMetadataFeatureFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

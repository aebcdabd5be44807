/*
 * This is the concrete nearby device list fragment. In onCreate, before the base onCreate, it
 * fills the base class's model binder, topic handler, units model, Bluetooth manager, scan, radio
 * and location models from the host activity, then calls afterInject. It keeps the view returned
 * by the base onCreateView so internalFindViewById can search it, and clears that view when it is
 * destroyed. A map stores beans per class for this fragment. builder() creates instances that
 * carry the arguments set on the builder.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.location.model.LocationServicesStateModel_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.standinModels.BluetoothRadioStateModel_;
import com.valberex.architecture.standinModels.BluetoothScanStateModel_;
import com.valberex.architecture.standinModels.DeviceScanResultModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the nearby vehicle list fragment's beans. It has no view of its own: its presenter is the view of the fragment that holds it.
 */
public final class BluetoothDeviceListFragment_ extends BluetoothDeviceListFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Null before onCreateView and after onDestroyView, and view lookups then return null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Keyed by class, so putBean with the same class replaces the earlier bean, and getBean for a
     * class never stored returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // getActivity() is available here because a fragment's onCreate runs after it is attached
        // to its activity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps whatever the base class returns, including null, as the root that lookups search.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference once the view is gone, so lookups return null instead of reaching a
        // destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The fragment passes itself as the second argument, unlike the activities, which pass
        // null.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        bluetoothManager = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        deviceScanResultModel = DeviceScanResultModel_.getInstance_(getActivity());
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(getActivity());
        bluetoothScanStateModel = BluetoothScanStateModel_.getInstance_(getActivity());
        locationServicesStateModel = LocationServicesStateModel_.getInstance_(getActivity());
        // Registers with this fragment's notifier, which is current during onCreate, so
        // onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs after all eight fields are set.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the base onViewCreated. onViewChanged is empty, so nothing else runs
        // here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // The cast is unchecked: a bean stored under a class with another runtime type fails at
        // the caller's assignment.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Left empty because this fragment binds no views and has no afterViews step.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BluetoothDeviceListFragment> {

        @Override
        public BluetoothDeviceListFragment build() {
            BluetoothDeviceListFragment_ fragment_ = new BluetoothDeviceListFragment_();
            // args holds the values set on the builder. As fragment arguments, they are restored
            // when the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

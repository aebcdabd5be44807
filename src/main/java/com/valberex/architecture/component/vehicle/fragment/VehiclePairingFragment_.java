/*
 * Builds the pairing fragment through FragmentBuilder_. During onCreate it copies the chip id,
 * Bluetooth name and address arguments into fields and fetches its dependencies, and afterInject
 * runs only after both. The root view is whatever the parent's onCreateView returns, with no
 * fallback layout, and onViewChanged binds nothing. getBean and putBean keep a per-fragment map
 * keyed by class.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.UserApiContextModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the pairing fragment's arguments and beans. It has no view of its own: its presenter is the view of the fragment that holds it.
 */
public final class VehiclePairingFragment_ extends VehiclePairingFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the FragmentBuilder_ setters and injectFragmentArguments_; both
     * sides must use the same constant, or the value never reaches its field.
     */
    public static final String CHIP_ID_ARG = "chipId";

    public static final String BLUETOOTH_NAME_ARG = "bluetoothName";

    public static final String ADDRESS_ARG = "address";

    private View contentView_;

    /**
     * Belongs to this fragment alone; it is made current during onCreate, so the
     * registerOnViewChangedListener call in init_ attaches to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: this fragment's notifier goes in, injection runs, the parent's
        // onCreate then sees fields already set, and the earlier notifier is put back last.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView, after onDestroyView, and whenever the parent's
        // onCreateView returned null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated here, so contentView_ is exactly what the parent returns and may be
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first so that afterInject can already use chipId, bluetoothName and
        // address.
        injectFragmentArguments_();
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        // Taken from the host activity; getActivity() is set here because a fragment is attached
        // before its onCreate runs.
        bluetoothManager = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        userApiContextModel = UserApiContextModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on every listener registered on this notifier, this fragment
        // included.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; returns null for any class that was never stored with putBean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments bundle, or a missing key, the field keeps its prior value. Example:
        // builder().chipId("A1").build() sets chipId to "A1", while bluetoothName and address stay
        // unset.
        if (args_ != null) {
            if (args_.containsKey(CHIP_ID_ARG)) {
                chipId = args_.getString(CHIP_ID_ARG);
            }
            if (args_.containsKey(BLUETOOTH_NAME_ARG)) {
                bluetoothName = args_.getString(BLUETOOTH_NAME_ARG);
            }
            if (args_.containsKey(ADDRESS_ARG)) {
                address = args_.getString(ADDRESS_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, VehiclePairingFragment> {

        @Override
        public VehiclePairingFragment build() {
            // Instantiates the subclass so the injection above runs; args holds whatever the
            // setters stored.
            VehiclePairingFragment_ fragment_ = new VehiclePairingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ chipId(String chipId) {
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public FragmentBuilder_ bluetoothName(String bluetoothName) {
            args.putString(BLUETOOTH_NAME_ARG, bluetoothName);
            return this;
        }

        public FragmentBuilder_ address(String address) {
            args.putString(ADDRESS_ARG, address);
            return this;
        }
    }
}

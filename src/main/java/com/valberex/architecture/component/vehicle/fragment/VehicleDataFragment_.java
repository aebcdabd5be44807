/*
 * Concrete subclass of VehicleDataFragment that fills its injected fields and drives its lifecycle
 * hooks. onCreate makes this fragment's notifier current while init_ assigns the Bluetooth system
 * service and the shared instances, registers for view notifications and calls afterInject, all
 * before the superclass onCreate. When onViewCreated runs, the notifier calls onViewChanged, which
 * calls afterViews, so afterViews always sees a created view. The stored content view backs
 * internalFindViewById and is dropped in onDestroyView. A nested builder creates instances with
 * arguments, and a class-keyed map holds extra beans.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.bluetooth.dataparser.ValberexUserVehicleDataParserComponent_;
import com.valberex.architecture.component.bluetooth.dataparser.model.WritableBluetoothCharacteristicModel_;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel_;
import com.valberex.architecture.component.navigation.model.NavigationStateModel_;
import com.valberex.architecture.component.network.HeaderHelper_;
import com.valberex.architecture.component.network.model.NetworkStateModel_;
import com.valberex.architecture.component.network.network.VolleyHandler_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;
import com.valberex.architecture.component.triprecording.model.TripRecordingModel_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel_;
import com.valberex.architecture.component.user.repository.model.SessionModel_;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel_;
import com.valberex.architecture.component.vehicle.model.VehicleCloudDataModel_;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel_;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel_;
import com.valberex.architecture.standinModels.BluetoothRadioStateModel_;
import com.valberex.architecture.standinModels.VehicleConfigModel_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleDataFragment_
    extends VehicleDataFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: registrations made during init_ land here, and it is fired only from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * getBean returns null for a class that was never put, and a second put for the same class
     * replaces the first bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_ and then restores the
        // previous one, so the registration inside init_ goes to this fragment and not to
        // whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the fields and afterInject are ready when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held;
        // otherwise it searches only inside the fragment's own root view.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view reference so that lookups after destruction return null instead of
        // views from a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is usable here because a fragment's onCreate follows its attachment to an
        // activity.
        bluetoothManager = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE));
        // The listener binder also receives this fragment; the other instances are looked up by
        // activity alone.
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        cmbtWrapper = CMBTWrapper_.getInstance_(getActivity());
        nightStateModel = NightStateModel_.getInstance_(getActivity());
        vehicleConfigModel = VehicleConfigModel_.getInstance_(getActivity());
        userVehicleModel = UserVehicleModel_.getInstance_(getActivity());
        bluetoothRadioStateModel = BluetoothRadioStateModel_.getInstance_(getActivity());
        bluetoothAuthenticationStateModel = BluetoothAuthenticationStateModel_.getInstance_(getActivity());
        bluetoothConnectionFailedModel = BluetoothConnectionFailedStateModel_.getInstance_(getActivity());
        userVehicleDataParserComponent = ValberexUserVehicleDataParserComponent_.getInstance_(getActivity());
        writableBluetoothCharacteristicModel = WritableBluetoothCharacteristicModel_.getInstance_(getActivity());
        networkStateModel = NetworkStateModel_.getInstance_(getActivity());
        vehicleCloudDataModel = VehicleCloudDataModel_.getInstance_(getActivity());
        sessionModel = SessionModel_.getInstance_(getActivity());
        tripRecordingModel = TripRecordingModel_.getInstance_(getActivity());
        navigationStateModel = NavigationStateModel_.getInstance_(getActivity());
        tripRecordingStateModel = TripRecordingStateModel_.getInstance_(getActivity());
        navigationInfoModel = NavigationInfoModel_.getInstance_(getActivity());
        volleyHandler = VolleyHandler_.getInstance_(getActivity());
        headerHelper = HeaderHelper_.getInstance_(getActivity());
        reconnectNotificationHelper = ReconnectNotificationHelper_.getInstance_(getActivity());
        // Registers with the notifier swapped in by onCreate; its callback is onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs last, after every field above has been assigned.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so afterViews runs once the superclass has handled the
        // new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VehicleDataFragment_ . FragmentBuilder_ builder() {
        return new VehicleDataFragment_ . FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VehicleDataFragment_ .FragmentBuilder_, VehicleDataFragment>
    {


        @Override
        public VehicleDataFragment build() {
            VehicleDataFragment_ fragment_ = new VehicleDataFragment_();
            // args is the bundle collected by the builder. Setting it as the fragment's arguments
            // lets the system restore it when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

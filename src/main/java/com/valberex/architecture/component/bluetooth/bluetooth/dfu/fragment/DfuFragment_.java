/*
 * Concrete DfuFragment that supplies the wiring its parent relies on. During onCreate it reads the
 * device address and name from the arguments bundle, fetches the shared singletons including the
 * CMBTWrapper, and then calls afterInject. It inflates the DFU layout when the superclass returns
 * no view. When the view is created it fires a view-changed notification, which leads to
 * afterViews. FragmentBuilder_ creates instances and stores the two strings under the same keys
 * that injection later reads.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valberex.architecture.R;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper_;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl_;
import com.valberex.architecture.component.shared.topic.TopicHandlerImpl_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DfuFragment_ extends DfuFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Key shared by the builder setter and injectFragmentArguments_; if they differ, deviceAddress
     * stays null.
     */
    public static final String DEVICE_ADDRESS_ARG = "deviceAddress";

    public static final String DEVICE_NAME_ARG = "deviceName";

    private View contentView_;

    /**
     * Per-instance notifier, installed only for the span of onCreate so the registration in init_
     * lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so registerOnViewChangedListener targets this fragment's
        // notifier; restoring the previous one afterwards keeps any enclosing notifier intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go through the
        // cached content view.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.view_dfu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the view hierarchy go while the fragment lives on, and later
        // lookups return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read first, so deviceAddress and deviceName are set before afterInject
        // and, later, afterViews use them.
        injectFragmentArguments_();
        modelListenerBinder = ModelListenerBinderImpl_.getInstance_(getActivity(), this);
        topicHandler = TopicHandlerImpl_.getInstance_(getActivity());
        userUnitsModel = UserUnitsModel_.getInstance_(getActivity());
        // Assigned during onCreate, before onResume, so DfuFragment.onResume can call
        // setDfuListener on it.
        cmbtWrapper = CMBTWrapper_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the listener registered in init_, this fragment itself, so afterViews runs once
        // for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves that field unchanged, which is null on a fresh instance.
        if (args_ != null) {
            if (args_.containsKey(DEVICE_ADDRESS_ARG)) {
                deviceAddress = args_.getString(DEVICE_ADDRESS_ARG);
            }
            if (args_.containsKey(DEVICE_NAME_ARG)) {
                deviceName = args_.getString(DEVICE_NAME_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DfuFragment> {

        @Override
        public DfuFragment build() {
            // Always builds the concrete subclass so the injection above runs; for example
            // builder().deviceAddress(a).deviceName(n).build() yields arguments holding both keys.
            DfuFragment_ fragment_ = new DfuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ deviceAddress(String deviceAddress) {
            args.putString(DEVICE_ADDRESS_ARG, deviceAddress);
            return this;
        }

        public FragmentBuilder_ deviceName(String deviceName) {
            args.putString(DEVICE_NAME_ARG, deviceName);
            return this;
        }
    }
}

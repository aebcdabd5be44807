/*
 * Moves the pairing values through the fragment arguments and keeps the root view for lookups. The
 * builder writes chipId, bluetoothName and address into its Bundle, and build sets that Bundle as
 * the arguments. onCreate copies each present key into its field before VehiclePairingViewFragment
 * creates the controller. During onCreate this fragment's OnViewChangedNotifier is the current
 * one. onCreateView stores the root, onViewCreated notifies listeners, and onDestroyView clears
 * the root.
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
 * Injects the pairing step's arguments: the chosen vehicle's chip id, Bluetooth name and address.
 */
public final class VehiclePairingViewFragment_
    extends VehiclePairingViewFragment
    implements BeanHolder, HasViews
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_; changing a key on
     * one side alone would leave its field null.
     */
    public static final String CHIP_ID_ARG = "chipId";
    public static final String BLUETOOTH_NAME_ARG = "bluetoothName";
    public static final String ADDRESS_ARG = "address";
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static VehiclePairingViewFragment_.FragmentBuilder_ builder() {
        return new VehiclePairingViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current; restoring it after
        // super.onCreate limits the swap to this fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The arguments go into the fields first, because super.onCreate passes them to the new
        // controller.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root kept here is the one internalFindViewById searches.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so the view is complete when listeners run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No view is held after this, so lookups return null instead of reaching a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no root is held; otherwise it returns the root's findViewById
        // result, cast to the caller's type.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Holds one bean per class; a class that was never put returns null.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            // Each key is checked on its own, so a partial Bundle sets only the fields it has and
            // leaves the rest unchanged.
            if (args.containsKey(CHIP_ID_ARG)) {
                chipId = args.getString(CHIP_ID_ARG);
            }
            if (args.containsKey(BLUETOOTH_NAME_ARG)) {
                bluetoothName = args.getString(BLUETOOTH_NAME_ARG);
            }
            if (args.containsKey(ADDRESS_ARG)) {
                address = args.getString(ADDRESS_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VehiclePairingViewFragment_.FragmentBuilder_, VehiclePairingViewFragment>
    {

        @Override
        public VehiclePairingViewFragment build() {
            VehiclePairingViewFragment_ fragment_ = new VehiclePairingViewFragment_();
            // The builder's Bundle becomes the arguments, so the values are kept when the fragment
            // is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ chipId(String chipId) {
            // Returns the builder so calls can chain, for example
            // builder().chipId(a).bluetoothName(b).address(c).build(); repeating a setter
            // overwrites its key.
            args.putString(CHIP_ID_ARG, chipId);
            return this;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ bluetoothName(String bluetoothName) {
            args.putString(BLUETOOTH_NAME_ARG, bluetoothName);
            return this;
        }

        public VehiclePairingViewFragment_.FragmentBuilder_ address(String address) {
            args.putString(ADDRESS_ARG, address);
            return this;
        }

    }

}

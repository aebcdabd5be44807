/*
 * Binds ListHeaderView to the view_bluetooth_devices_list_header layout. The constructor registers
 * this object with its own view-changed notifier. build then calls onFinishInflate, which inflates
 * the layout and fires onViewChanged, where vfListViewHeader and tvSelectVehicle are looked up
 * before afterViews runs. BluetoothDeviceListView builds one instance and flips vfListViewHeader
 * between children 0 and 1.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated with Android Annotations
 */
public final class ListHeaderView_ extends ListHeaderView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so any later call skips inflating and notifying again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public ListHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static ListHeaderView build(Context context) {
        ListHeaderView_ instance = new ListHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bluetooth_devices_list_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap makes registerOnViewChangedListener attach to onViewChangedNotifier_,
        // then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // These fields stay null until this runs, so callers such as showNoVehiclesFound depend on
        // the instance having come from build.
        vfListViewHeader = (ViewFlipper) hasViews.internalFindViewById(R.id.vfListViewHeader);
        tvSelectVehicle = (TextView) hasViews.internalFindViewById(R.id.tvSelectVehicle);
        afterViews();
    }

}

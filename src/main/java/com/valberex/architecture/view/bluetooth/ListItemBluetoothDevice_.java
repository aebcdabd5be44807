/*
 * Binds ListItemBluetoothDevice to the view_bluetooth_devices_list_item layout. The constructor
 * registers this row with its private notifier. build's call to onFinishInflate inflates the
 * layout and fires onViewChanged, which fills tvName and tvId and then calls afterViews. The
 * adapter creates each new row through build.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated with Android Annotations
 */
public final class ListItemBluetoothDevice_ extends ListItemBluetoothDevice
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public ListItemBluetoothDevice_(Context context) {
        super(context);
        init_();
    }

    public static ListItemBluetoothDevice build(Context context) {
        ListItemBluetoothDevice_ instance = new ListItemBluetoothDevice_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once, even if onFinishInflate is called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bluetooth_devices_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the static current notifier around registerOnViewChangedListener attaches this
        // listener to onViewChangedNotifier_, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // A row used before this runs would have null text views, and setData would fail on them.
        tvName = (TextView) hasViews.internalFindViewById(R.id.tvName);
        tvId = (TextView) hasViews.internalFindViewById(R.id.tvId);
        afterViews();
    }

}

/*
 * Wires BluetoothDeviceListView to its layout through the AndroidAnnotations view API.
 * Construction runs init_, which creates the adapter and registers this object for view-changed
 * callbacks. build then calls onFinishInflate, which inflates view_bluetooth_devices into this
 * view and triggers onViewChanged. onViewChanged looks up the views, attaches click handlers and
 * finally calls afterViews, so the adapter, header and list must all exist by then. setData is
 * redirected onto the UI thread.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewListener;
import com.valberex.bluetooth.library.CMBTModule;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated with Android Annotations
 */
public final class BluetoothDeviceListView_ extends BluetoothDeviceListView implements
        HasViews, OnViewChangedListener {
    /**
     * Set on the first onFinishInflate, so a second call does not inflate the layout again or
     * repeat the callbacks.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public BluetoothDeviceListView_(Context context, BluetoothDeviceListViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * Use this factory: a bare constructor leaves the view uninflated and its view fields null
     * until onFinishInflate runs.
     */
    public static BluetoothDeviceListView build(Context context, BluetoothDeviceListViewListener listener) {
        BluetoothDeviceListView_ instance = new BluetoothDeviceListView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_bluetooth_devices, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's notifier only while
        // registering, then the previous one is restored. The registration therefore lands on
        // onViewChangedNotifier_, and whatever notifier was current before is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter is created here, before inflation, because afterViews hands it to the list
        // during onViewChanged.
        vehiclesAdapter = BluetoothVehiclesAdapter_.getInstance_(getContext(), null);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        vfContent = (ViewFlipper) hasViews.internalFindViewById(R.id.vfContent);
        listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        View view_bEnableLocation = hasViews.internalFindViewById(R.id.bEnableLocation);
        View view_bEnableBluetooth = hasViews.internalFindViewById(R.id.bEnableBluetooth);
        // The null checks let the layout omit either button; a missing button simply gets no
        // handler.
        if (view_bEnableLocation != null) {
            view_bEnableLocation.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            BluetoothDeviceListView_.this.bEnableLocationClicked();
                                                        }
                                                    }
            );
        }
        if (view_bEnableBluetooth != null) {
            view_bEnableBluetooth.setOnClickListener(new OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             BluetoothDeviceListView_.this.bEnableBluetoothClicked();
                                                         }
                                                     }
            );
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Once a header is added, parent.getAdapter() is the header-aware wrapper
                    // ListView installs. position therefore counts the header row, and the
                    // wrapper's getItem maps it back to the right device in this view's adapter.
                    BluetoothDeviceListView_.this.listViewItemClicked((CMBTModule) parent.getAdapter().getItem(position));
                }
            });
        }
        // This runs last, after every field above is bound, because afterViews uses listView,
        // swipeRefreshLayout and the header.
        afterViews();
    }

    @Override
    public void setData(final List<CMBTModule> deviceList) {
        // Posted to the UI thread with zero delay, so a presenter may deliver scan results from
        // any thread and the adapter still changes on the thread that owns the list.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BluetoothDeviceListView_.super.setData(deviceList);
            }
        }, 0L);
    }
}

/*
 * Screen view for choosing a Bluetooth module: a pull-to-refresh list of CMBTModule entries under
 * a header, plus prompts to turn on Bluetooth or location. A presenter drives it through the
 * BluetoothDeviceListViewPresenter methods, which switch the children of vfContent and of the
 * header's own flipper. User actions (pull to refresh, row tap, prompt buttons) go back out
 * through the listener. The two visibility flags remember which prompts are still pending, so
 * hiding one prompt can fall back to the other instead of the list.
 */
package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valberex.architecture.R;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewListener;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListViewPresenter;
import com.valberex.architecture.view.BaseView;
import com.valberex.bluetooth.library.CMBTModule;

import java.util.List;

public class BluetoothDeviceListView extends BaseView implements SwipeRefreshLayout.OnRefreshListener, BluetoothDeviceListViewPresenter {

    ViewFlipper vfContent;

    ListView listView;

    SwipeRefreshLayout swipeRefreshLayout;

    BluetoothVehiclesAdapter vehiclesAdapter;

    private final BluetoothDeviceListViewListener listener;
    private final ListHeaderView listHeaderView;
    /**
     * Set and cleared only by the show and hide prompt methods, and read when choosing which
     * vfContent child to fall back to.
     */
    private boolean enableBluetoothVisible;
    private boolean enableLocationVisible;

    public BluetoothDeviceListView(Context context, BluetoothDeviceListViewListener listener) {
        super(context);
        this.listener = listener;
        listHeaderView = ListHeaderView_.build(context);
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // The header is added as not selectable, so taps on it do not reach the item click
        // handler.
        listView.addHeaderView(listHeaderView, null, false);
        listView.setAdapter(vehiclesAdapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.secondary_theme_color);
    }

    @Override
    public void setData(List<CMBTModule> deviceList) {
        vehiclesAdapter.setData(deviceList);
    }

    @Override
    public void showLoading() {
        // The refresh state is changed through post, so it runs later on the view's message queue
        // instead of inside this call. vfContent is switched to child 2, the child
        // showBluetoothDevicesList uses, so the list and its spinner are on screen, and the header
        // is hidden in the meantime.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        vfContent.setDisplayedChild(2);
        listHeaderView.setVisibility(INVISIBLE);
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
        listHeaderView.setVisibility(VISIBLE);
    }

    @Override
    public void showEnableBluetoothButton() {
        enableBluetoothVisible = true;
        vfContent.setDisplayedChild(0);
    }

    @Override
    public void hideEnableBluetoothButton() {
        enableBluetoothVisible = false;
        // Child 1 is the child showEnableLocationServiceButton selects and child 2 is the list, so
        // with both prompts raised, hiding Bluetooth leaves the location prompt showing.
        if (enableLocationVisible) {
            vfContent.setDisplayedChild(1);
        } else {
            vfContent.setDisplayedChild(2);
        }
    }

    @Override
    public void showNoVehiclesFound() {
        // Switches only the header's flipper; child 1 is what hideNoVehiclesFound restores.
        listHeaderView.vfListViewHeader.setDisplayedChild(0);
    }

    @Override
    public void hideNoVehiclesFound() {
        listHeaderView.vfListViewHeader.setDisplayedChild(1);
    }

    @Override
    public void showEnableLocationServiceButton() {
        enableLocationVisible = true;
        vfContent.setDisplayedChild(1);
    }

    @Override
    public void hideEnableLocationServiceButton() {
        enableLocationVisible = false;
        if (enableBluetoothVisible) {
            vfContent.setDisplayedChild(0);
        } else {
            vfContent.setDisplayedChild(2);
        }
    }

    @Override
    public void hideBluetoothDevicesList() {
        // The Bluetooth prompt takes precedence over the location prompt; with neither flag set,
        // the displayed child is left unchanged.
        if (enableBluetoothVisible) {
            vfContent.setDisplayedChild(0);
        } else if (enableLocationVisible) {
            vfContent.setDisplayedChild(1);
        }
    }

    @Override
    public void showBluetoothDevicesList() {
        vfContent.setDisplayedChild(2);
    }

    @Override
    public void notifyBluetoothNotAvailable() {
        notifyLong(R.string.err_bluetooth_not_available);
    }

    @Override
    public void notifyNoInternetConnection() {
        notifyShort(R.string.err_no_internet_connection);
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout calls this on a pull gesture; its spinner stays until hideLoading
        // clears it.
        listener.onRefreshRequested();
    }

    /**
     * This handler and the two button handlers are attached to views in the subclass's
     * onViewChanged, and they only forward to the listener.
     */
    void listViewItemClicked(CMBTModule valberexBluetoothDevice) {
        listener.onDeviceSelected(valberexBluetoothDevice);
    }

    void bEnableLocationClicked() {
        listener.enableLocation();
    }

    void bEnableBluetoothClicked() {
        listener.enableBluetooth();
    }
}

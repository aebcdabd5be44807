/*
 * Holds the list of Bluetooth modules found by a low-energy scan and publishes it as observable
 * model data. A scan starts when onDataChanged fires, stopping any running scan first. A delayed
 * task stops it again after ten seconds, and a shared scan-state model mirrors whether it is
 * running. Each scan callback turns a module into an entry, which is added only if no entry has
 * the same address, and the list is republished through setData.
 */
package com.valberex.architecture.standinModels;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.text.TextUtils;

import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.shared.model.SmartModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.bluetooth.library.CMBTModule;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanResultModel extends SmartModel<List<CMBTModule>> implements CMBTWrapper.LeScanCallbackDummy
{
    private static final String REGEX_FILTER = ".*";
    private static final boolean REGISTER_API_BT_ID_FILTER = false;
    interface ShouldAddListener
    {
        void add(String bluetoothChipId, BluetoothDevice device, int rssi);
        void doNotAdd(String bluetoothChipId, BluetoothDevice device, int rssi);
    }

    /**
     * startScan and stopScan use both collaborators without a null check, so they must be set
     * before onDataChanged or restartScan runs.
     */
    CMBTWrapper cmbtWrapper;

    BluetoothScanStateModel bluetoothScanStateModel;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds this
     * model, so the stop task runs there.
     */
    private Handler handler = new Handler();
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    @Override
    public void addDependency(ObservableListener observableListener)
    {
        super.addDependency(observableListener);
    }

    private void stopScan()
    {
        // Removing the pending stop first keeps an earlier timeout from cutting a restarted scan
        // short.
        handler.removeCallbacks(stopRunnable);
        cmbtWrapper.stopLeScan();
        bluetoothScanStateModel.setData(false);
    }

    private void startScan()
    {
        cmbtWrapper.setScanListener(this);
        cmbtWrapper.startLeScan();
        bluetoothScanStateModel.setData(true);
        // Each scan stops itself after 10 s, as the component model's scan does; a pull restarts it.
        handler.postDelayed(stopRunnable, 10 * 1000);
    }

    @Override
    protected void createBindings()
    {

    }

    @Override
    protected List<CMBTModule> getInitialData()
    {
        return null;
    }

    @Override
    protected List<CMBTModule> clone(List<CMBTModule> data)
    {
        // Copies into a new list; a null list throws NullPointerException in the ArrayList
        // constructor.
        return new ArrayList<>(data);
    }

    private String getChipIdFromBytes(final byte[] manufacturerSpecificData)
    {
        if(manufacturerSpecificData == null)
        {
            return null;
        }
        // Turns raw manufacturer bytes into lower-case hex, or gives null when there are none.
        return Utils.bytesToHex(manufacturerSpecificData).toLowerCase();
    }

    private void addDevice(CMBTModule dr)
    {
        List<CMBTModule> devices = getData();
        // Before the first device arrives the data is null (see getInitialData), so the first
        // device starts a new list.
        if(devices == null)
        {
            devices = new ArrayList<>();
        }
        devices.add(dr);
        setData(sortDevicesByRssi(devices));
    }

    private boolean containsDeviceWithAddress(String address)
    {
        if(!isDataAvailable())
        {
            return false;
        }
        // TextUtils.equals treats two null addresses as equal.
        for(CMBTModule device : getData())
        {
            if(TextUtils.equals(address, device.getAddress()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts the bluetooth scanning
     */
    public void restartScan()
    {
        stopScan();
        startScan();
    }

    /**
     * Returns a regex filter used to filter bluetooth names.
     *
     * @return A regex filter
     */
    private String getBluetoothNameFilter()
    {
        return REGEX_FILTER;
    }

    /**
     * Returns if the registration of the API bt ID filter is enabled or not.
     *
     * @return Whether the registration of found bluetooth device should be filtered after the API
     * bt id.
     */
    private boolean registerApiBtIdFilterEnabled()
    {
        return REGISTER_API_BT_ID_FILTER;
    }

    private void shouldAddDevice(String chipId, final BluetoothDevice bluetoothDevice,
                                 final int rssi, final ShouldAddListener shouldFilterListener)
    {
    }

    /**
     * Returns the device list unchanged.
     *
     * @param deviceResults Input list
     * @return The same list
     */
    private List<CMBTModule> sortDevicesByRssi(List<CMBTModule> deviceResults)
    {
        return deviceResults;
    }

    private void startScan(BluetoothAdapter.LeScanCallback scanCallback)
    {
    }

    @Override
    public void onDataChanged()
    {
        // Called once when the list gets its first observer: the scan starts then.
        restartScan();
    }

    @Override
    public void onLeScan(CMBTModule module)
    {
        // Only name, serial and address carry over, and the serial is passed as the chip id.
        deviceDiscovered(module.getName(), module.getSerial(), module.getAddress());
    }

    @Override
    public void clearList()
    {
        clear();
    }

    private void deviceDiscovered(String deviceName, final String chipId,
                                  final String address)
    {
        // A device seen again adds no entry, but setData still runs on every scan hit.
        if(containsDeviceWithAddress(address))
        {
            setData(sortDevicesByRssi(getData()));
            return;
        }
        // For example, hits at addresses A, B, A leave the two-entry list [A, B] in discovery
        // order, because sorting returns the list as it is.
        addDevice(new CMBTModuleImp(deviceName, chipId, address));
    }
}

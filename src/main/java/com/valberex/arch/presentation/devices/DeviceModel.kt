/*
 * Holds the state behind the device screens: which of four screens is shown, the device picked
 * from a scan, and whether its friendly-name text is usable. It also turns the interactor's Rx
 * streams into LiveData for fragments. Picking a device stores it and moves from the scan screen
 * to the connecting screen. The friendly name is then written onto that same object, and
 * deviceSave remembers it and returns to the info screen. resume checks Bluetooth and can switch
 * to the need-Bluetooth screen; finish disposes the interactor.
 */
package com.valberex.arch.presentation.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import com.valberex.arch.access.ScanState
import com.valberex.arch.data.Device
import com.valberex.arch.data.DeviceValue
import com.valberex.arch.interactor.DeviceInteractor
import com.valberex.arch.presentation.BaseModel
import com.valberex.arch.notifyLong
import com.valberex.arch.showCMDialog
import com.valberex.matebike.R
import io.reactivex.BackpressureStrategy

class DeviceModel(context: Context) : BaseModel() {

    private val connectInteractor = DeviceInteractor(context)

    /**
     * Starts false, so the name counts as invalid until text arrives through
     * deviceFriendNameTextUpdated.
     */
    val friendlyNameValid = MutableLiveData(false)

    enum class DeviceScreen { SCAN_SCREEN, CONNECTING_SCREEN, INFO_SCREEN, NEED_BT_LOC_SCREEN };

    /**
     * Device picked in the scan list; it stays null until scanDeviceSelected runs, and while it is
     * null the rename and save calls change no device.
     */
    private var savingDevice: Device? = null

    val screenShown: LiveData<DeviceScreen>
        get() = deviceScreenShown

    private val deviceScreenShown: MutableLiveData<DeviceScreen> = MutableLiveData(DeviceScreen.INFO_SCREEN)

    /**
     * Each read builds a new LiveData over a new subscription, so a fragment should read it once
     * per observation; LATEST keeps only the newest pair when the consumer lags.
     */
    val scanItems: LiveData<Pair<ScanState, ArrayList<Device>>>
        get() = LiveDataReactiveStreams.fromPublisher(
                connectInteractor.getScanItemsFilters().toFlowable(BackpressureStrategy.LATEST)
        )

    fun scanDeviceSelected(scanItem: Device) {
        savingDevice = scanItem
        deviceScreenShown.postValue(DeviceScreen.CONNECTING_SCREEN)
    }

    /**
     * distinctUntilChanged() suppresses only back-to-back repeats of an equal list; the repository
     * re-emits the same list object changed in place, so each emission is copied first.
     */
    val rememberedDevices: LiveData<List<Device>>
        get() = LiveDataReactiveStreams.fromPublisher(
                connectInteractor.getRememberedDevices().map { it.toList() }.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST)
        )

    /**
     * doOnError only logs; the error still reaches the LiveData adapter.
     */
    val deviceValues: LiveData<HashMap<Device, DeviceValue>>
        get() = LiveDataReactiveStreams.fromPublisher(connectInteractor.getDeviceValues()
                .doOnError { it.printStackTrace() }
                .toFlowable(BackpressureStrategy.LATEST))

    fun deleteDeviceClicked(context: Context, device: Device) {
        showCMDialog(
                context,
                R.string.device_delete_positive,
                R.string.device_delete_negative,
                context.getString(R.string.device_delete_body),
                DialogInterface.OnClickListener { _, _ ->
                    connectInteractor.deleteDevice(device)
                }
        )
    }

    fun showScanScreen() {
        deviceScreenShown.postValue(DeviceScreen.SCAN_SCREEN)
    }

    private fun showInfoScreen() {
        deviceScreenShown.postValue(DeviceScreen.INFO_SCREEN)
    }

    /**
     * With no device picked, nothing is remembered, yet the info screen is still shown.
     */
    fun deviceSave() {
        savingDevice?.let { device ->
            connectInteractor.rememberDevice(device)
        }
        showInfoScreen()
    }

    fun reconnectClicked(context: Context, device: Pair<Device, DeviceValue>) {
        connectInteractor.reconnect(context, device.first)
    }

    fun setup() {
        connectInteractor.setUp()
    }

    fun setSavingDeviceFriendlyName(friendlyName: String) {
        savingDevice?.friendlyName = friendlyName
    }

    private fun showNeedBtScreen() {
        deviceScreenShown.postValue(DeviceScreen.NEED_BT_LOC_SCREEN)
    }

    fun enableBluetooth(activity: FragmentActivity) {
        val mBluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // A null adapter leads to a notice instead; with an adapter, the info screen appears right
        // after enable() is requested, without waiting for the state to reach on.
        if (mBluetoothManager.adapter != null) {
            mBluetoothManager.adapter.enable()
            showInfoScreen()
        } else {
            showCouldNotEnable(activity)
        }
    }

    private fun showCouldNotEnable(context: Context) {
        notifyLong(context, R.string.err_bluetooth_not_available)
    }

    private fun getBtEnabled(context: Context): Boolean {
        val mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = mBluetoothManager.adapter
        // A null adapter gives null, which is not STATE_ON, so this returns false;
        // STATE_TURNING_ON also counts as off.
        return mBluetoothAdapter?.state == BluetoothAdapter.STATE_ON
    }

    val savingDeviceName: String?
        get() = savingDevice?.name

    fun startScan(){
        connectInteractor.startScan()
    }

    // Returns true when the back press is not consumed by moving to a previous screen.
    fun backPressed(): Boolean {
        // Steps back one screen: SCAN goes to INFO and CONNECTING goes to SCAN. The value is set
        // directly so the next read sees it at once, unlike the posted updates elsewhere.
        return when(screenShown.value){
            DeviceScreen.SCAN_SCREEN -> {
                deviceScreenShown.value = DeviceScreen.INFO_SCREEN
                false
            }
            DeviceScreen.CONNECTING_SCREEN -> {
                deviceScreenShown.value = DeviceScreen.SCAN_SCREEN
                false
            }
            DeviceScreen.NEED_BT_LOC_SCREEN,
            DeviceScreen.INFO_SCREEN,
            null -> {
                true
            }
        }
    }

    fun finish() {
        connectInteractor.dispose()
    }

    fun deviceFriendNameTextUpdated(text: String) {
        if(validFriendlyName(text)){
            friendlyNameValid.postValue(true)
        } else {
            friendlyNameValid.postValue(false)
        }
    }

    private fun validFriendlyName(text: String): Boolean {
        // Any non-empty text passes, including text made only of spaces.
        return text.isNotEmpty()
    }

    fun resume(context: Context){
        checkLocationAndBtEnabled(context)
    }

    private fun checkLocationAndBtEnabled(context: Context) {
        // Only moves to the need-Bluetooth screen; nothing here moves back when Bluetooth is on.
        if(!getBtEnabled(context)) showNeedBtScreen()
    }
}

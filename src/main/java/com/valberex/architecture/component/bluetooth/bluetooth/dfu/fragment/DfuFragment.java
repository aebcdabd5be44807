/*
 * Runs the firmware-update screen for one Bluetooth device and turns update events from the
 * CMBTWrapper into presenter calls. Once views exist it shows the device name and address. On each
 * resume it registers itself as the wrapper's progress listener, and it starts the update when the
 * user asks. The display moves through starting, started, progress percent and completed, and on
 * completion the host listener is told first.
 */
package com.valberex.architecture.component.bluetooth.bluetooth.dfu.fragment;

import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.shared.BaseControllerFragment;

public class DfuFragment extends BaseControllerFragment<DfuFragmentListener, DfuPresenter> implements DfuViewListener, CMBTWrapper.DfuProgressListener {

    private static final String TAG = "DfuFragment";

    CMBTWrapper cmbtWrapper;

    String deviceAddress;

    String deviceName;

    /**
     * Called from the subclass's view-changed hook, after the arguments were injected; either
     * value is null if its argument was never set.
     */
    void afterViews() {
        Utils.logd("DfuFragment  afterViews");
        getPresenter().showDeviceInfo(deviceName, deviceAddress);
    }

    @Override
    protected void bindModels() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logd("DfuFragment onResume");
        // Re-registering on every resume makes this fragment the wrapper's current progress
        // listener whenever it returns to the foreground.
        cmbtWrapper.setDfuListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.logd("DfuFragment onPause");
    }

    @Override
    public void onDeviceConnecting() {
        // Connecting and process-starting both map to the same starting display.
        getPresenter().showDfuStarting();
        Utils.logd("onDeviceConnecting()");

    }

    @Override
    public void onDfuProcessStarting() {

        Utils.logd("onDfuProcessStarting()");
        getPresenter().showDfuStarting();
    }

    @Override
    public void onDfuCompletedButWaiting() {

    }

    @Override
    public void onDfuProcessStarted() {

        Utils.logd("onDfuProcessStarted()");
        getPresenter().showDfuStarted();

    }

    @Override
    public void onDfuCompleted() {
        Utils.logd("onDfuCompleted()");

        getListener().onUpdateDone();
        getPresenter().showDfuCompleted();
    }

    @Override
    public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
        // Only the percentage reaches the presenter; speed, average speed and part counts are
        // dropped.
        getPresenter().setDfuProgress(percent);
    }

    @Override
    public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
        Utils.logd("onError() " + message);
    }

    @Override
    public void onBrowseFilesClicked() {
        // The firmware comes from the update server through the library; there is no file to pick.
    }

    @Override
    public void onStartUpdateClicked() {
        // Progress and completion come back through the callbacks above once onResume has
        // registered this fragment.
        cmbtWrapper.startUpdate(getActivity());
    }


}

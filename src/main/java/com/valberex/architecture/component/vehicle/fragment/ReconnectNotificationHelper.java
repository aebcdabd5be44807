/*
 * Shows a help dialog after repeated Bluetooth connection failures. bind stores the activity and
 * registers one listener on the authentication and connection-failed models. When the device is
 * not authenticated and the connection has failed, onConnectionFailed checks that the retry
 * counter sits exactly at the threshold and that no dialog has been shown yet. The counter rises
 * only through onRetryConnectionClicked, and the shown flag is never reset, so this automatic
 * dialog appears at most once per instance. bind must run before any dialog method, because every
 * dialog method uses the stored activity.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.shared.model.ModelListenerBinderImpl;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel;
import com.valberex.architecture.standinModels.BluetoothConnectionFailedStateModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ReconnectNotificationHelper {
    @Bean
    protected ModelListenerBinderImpl modelListenerBinder;

    /**
     * Compared with == in shouldShowDialog. With 3, only a failure that arrives after exactly the
     * third retry click shows the dialog; a fourth click moves the counter past it for good.
     */
    private static final int RETRY_CLICK_THRESHOLD = 3;

    private int retryClickCounter = 0;

    private Activity activity;

    @Bean
    BluetoothAuthenticationStateModel bluetoothAuthenticationStateModel;

    @Bean
    BluetoothConnectionFailedStateModel bluetoothConnectionFailedModel;

    private boolean reconnectDialogShown = false;

    public void bind(Activity activity) {
        this.activity = activity;
        modelListenerBinder.bind(
                new com.valberex.architecture.component.shared.observable.Observable[]{
                        bluetoothAuthenticationStateModel,
                        bluetoothConnectionFailedModel},
                bluetoothConnectionStateBinder);
    }

    void onRetryConnectionClicked() {
        registerRetryClicked();
    }

    private final ObservableListener bluetoothConnectionStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!bluetoothAuthenticationStateModel.getData() && bluetoothConnectionFailedModel.getData()) {
                onConnectionFailed();
            }
        }
    };

    private void onConnectionFailed() {
        Utils.logd("onConnectionFailed disconnectCount = " + retryClickCounter);
        if (shouldShowDialog()) {
            showReconnectHelpDialog();
            registerDialogShown();
        }
    }

    public void showReconnectHelpDialog() {
        Log.d("KLTest", "obThisBatchCompleted: 5510 activity = " + activity);
        // The positive button passes the connect-help URL string resource to Utils.openUrl.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.retry_help_dialog)
                .setPositiveButton(R.string.btn_open_link, (dialog, which) -> Utils.openUrl(activity, activity.getResources().getString(R.string.connect_help_url)));

        Log.d("KLTest", "obThisBatchCompleted: 5520");
        // The dialog is skipped while the activity is finishing, and the method then returns
        // without showing anything.
        if (!activity.isFinishing()) {
            Log.d("KLTest", "obThisBatchCompleted: 5530");
            builder.show();
            Log.d("KLTest", "obThisBatchCompleted: 5531");
        }
        Log.d("KLTest", "obThisBatchCompleted: 5540");
    }

    private void registerDialogShown() {
        reconnectDialogShown = true;
    }

    private boolean shouldShowDialog(){
        return retryClickCounter == RETRY_CLICK_THRESHOLD && !reconnectDialogShown;
    }

    private void registerRetryClicked() {
        retryClickCounter++;
    }

    public void showReconnectAfterUpdateHelpDialog() {
        Log.d("KLTest", "obThisBatchCompleted: 5510 activity = " + activity);
        // Same flow as showReconnectHelpDialog with an update-specific message and button text,
        // but it is called directly and is not gated by the counter or the shown flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(R.string.retry_help_dialog_update)
                .setPositiveButton(R.string.btn_open_link_update, (dialog, which) -> Utils.openUrl(activity, activity.getResources().getString(R.string.connect_help_url)));

        Log.d("KLTest", "obThisBatchCompleted: 5520");
        if (!activity.isFinishing()) {
            Log.d("KLTest", "obThisBatchCompleted: 5530");
            builder.show();
            Log.d("KLTest", "obThisBatchCompleted: 5531");
        }
        Log.d("KLTest", "obThisBatchCompleted: 5540");
    }
}

/*
 * Runs the firmware update screen: it shows the update details from CMBTWrapper, starts the update
 * when the button is clicked and follows progress through the DfuProgressListener callbacks. It is
 * registered as the listener only between onResume and onPause, so callbacks that arrive while the
 * screen is paused do not reach it. UpdateInProgressModel is set to in progress when the update
 * starts and reset when the screen is destroyed. CloseVehicleScreenModel is set to true when the
 * update completes, whether the screen then restarts the app or simply closes. A successful update
 * ends in an OK dialog that relaunches the splash screen and exits the process, while an error
 * shows a dialog that only closes the screen.
 */
package com.valberex.architecture.activity.dfu;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.splash.SplachActivity_;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.standinModels.UpdateInProgressModel;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.util.Locale;

@EActivity
public class DfuActivity extends BaseActivity implements CMBTWrapper.DfuProgressListener {


    @Bean
    UpdateInProgressModel updateInProgressModel;

    @Bean
    CloseVehicleScreenModel closeVehicleScreenModel;

    @ViewById        Toolbar toolbar;
    @ViewById        TextView tvName;
    @ViewById        TextView tvSize;
    @ViewById        TextView tvFirmware;
    @ViewById        TextView tvProgress;
    @ViewById        Button bUpdate;
    @ViewById        ProgressBar pbProgress;
    @ViewById        TextView tvUpdateState;
    @ViewById        ProgressBar waiting_progress;
    @ViewById        View vProgress;

    @Bean
    CMBTWrapper cmbtWrapper;
    /**
     * Both start out already disposed, so the dispose() calls in startUpdate, allUpdatesComplete
     * and onDestroy do nothing harmful before anything is assigned.
     */
    private Disposable waitingSub = Disposables.disposed();
    private Disposable updateConnectSilentFailTimer= Disposables.disposed();


    @Override
    public void onResume() {
        super.onResume();
        cmbtWrapper.setDfuListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        cmbtWrapper.setDfuListener(null);
    }

    @AfterViews
    @Override
    protected void afterViews() {
        super.afterViews();

        pbProgress.setMax(100);
        pbProgress.setIndeterminate(true);
        // Expects at least three entries, in this order: name, firmware version, size.
        cmbtWrapper.getCurrentUpdateDetails().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] strings) throws Exception {
                tvName.setText(strings[0]);
                tvFirmware.setText(strings[1]);
                tvSize.setText(strings[2]);
            }
        });

            setupToolbar();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitingSub.dispose();
        // Runs whenever the screen is destroyed, including partway through an update, so the
        // shared state always goes back to not in progress.
        updateInProgressModel.setData(UpdateInProgressModel.UpdateState.NOT_IN_PROGRESS);
        updateConnectSilentFailTimer.dispose();
    }

    @Override
    protected void bindModels() { }


    @Click
    void bUpdateClicked(){
        Utils.logEvent("firmware_update_clicked",null);

        // INVISIBLE keeps the button's layout space while stopping a second click from starting
        // another update.
        bUpdate.setVisibility(View.INVISIBLE);
        startUpdate();
    }

    @Click
    void email_logClicked(){
        Utils.emailLog(getApplicationContext());
    }

    private void startUpdate() {
        Utils.logd("startUpdate ");
        waitingSub.dispose();

        waiting_progress.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);

        // Shows 0 % straight away instead of leaving old values until the first progress callback
        // arrives.
        pbProgress.setProgress(0);
        tvProgress.setText(String.format(Locale.getDefault(), "%d %%", (0)));
        updateInProgressModel.setData(UpdateInProgressModel.UpdateState.UPDATE_IN_PROGRESS);
        cmbtWrapper.startUpdate(this);
    }

    private void setupToolbar(){
        toolbar.setNavigationIcon(Utils.getColouredDrawable(
                getResources().getDrawable(R.drawable.ic_back),
                Utils.getPrimaryTextColor(this)
        ));
        toolbar.setNavigationOnClickListener(v->{
            finish();
        });
    }


    @Override
    public void onDfuProcessStarting() {
        tvUpdateState.setText(R.string.text_starting_update);
    }

    @Override
    public void onDfuProcessStarted() {
        Utils.logd("onDfuProcessStarted");
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        Utils.logd("onProgressChanged : "+ percent);

        // Maps each percent to what is shown. At 0 the bar becomes determinate, but the waiting
        // spinner replaces the progress panel. From 1 to 99 the panel shows the real percentage.
        // At 100 the bar turns indeterminate again and the text changes to finishing.
        if(percent != 100){
            if(pbProgress.isIndeterminate()) {
                pbProgress.setIndeterminate(false);
            }
            tvUpdateState.setText(R.string.text_updating);
        }else {
            pbProgress.setIndeterminate(true);
            tvUpdateState.setText(R.string.text_finishing_update);
        }
        if(percent == 0){
            waiting_progress.setVisibility(View.VISIBLE);
            vProgress.setVisibility(View.GONE);
        }else{
            waiting_progress.setVisibility(View.GONE);
            vProgress.setVisibility(View.VISIBLE);
        }

        pbProgress.setProgress(percent);
        tvProgress.setText(String.format(Locale.getDefault(), "%d %%", (percent)));

        Utils.logd("onProgressChanged " + percent);
    }

    @Override
    public void onDfuCompleted() {
        Utils.logd("DfuCompleted");
        allUpdatesComplete();
    }

    private void allUpdatesComplete() {
        waitingSub.dispose();

        final AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed, so the only way out is OK, which restarts the app.
        abuilder.setCancelable(false);
        abuilder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
            triggerRebirth(this);
        });
        BaseView.styleAndShowDialog(this, abuilder, getResources().getString(R.string.text_vehicle_update_successful));
    }

    /**
     * Sets the close flag, then schedules SplachActivity_ 100 ms from now on the RTC alarm and
     * ends the process, so the app relaunches fresh. FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent that used the same request code.
     */
    public void triggerRebirth(Context context) {
        closeVehicleScreenModel.setData(true);

        Intent intent = new Intent(context, SplachActivity_.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        Utils.loge( "Update failed : " + error + " type : " + errorType + " msg : " + message);
        showErrorDialog();
    }

    @Override
    public void onDfuCompletedButWaiting() {
        // Unlike onDfuCompleted, the close flag is set and the screen closes without restarting
        // the app.
        closeVehicleScreenModel.setData(true);
        finish();
    }
    private void showErrorDialog() {
        final AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        abuilder.setCancelable(false);
        abuilder.setMessage(R.string.text_try_again_in_few_minutes);
        // OK just closes the screen; the update state is reset in onDestroy.
        abuilder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
            finish();
        });
        BaseView.styleAndShowDialog(this, abuilder, getString(R.string.text_update_failed));

    }

    @Override
    public void onDeviceConnecting() {

    }

}

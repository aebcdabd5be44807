/*
 * Presents live vehicle data: a presenter calls the update methods, and each button tap goes to a
 * VehicleDataViewListener through its click method. Two flags, vehiclePaired and radioOn, come
 * from separate presenter calls. Whenever either changes, they are combined to pick the
 * vfConnection page. Metric rows in llMetrics are created on demand and found again by their tag.
 * Text and image resources are resolved from names at run time, with the raw name as fallback for
 * text.
 */
package com.valberex.architecture.view.vehicledata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataViewListener;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataViewPresenter;
import com.valberex.architecture.view.BaseView;

import java.util.List;

/**
 * The dashboard: clock, connection state, charge, the lights / assist / lock buttons and one row
 * for each metric the bike offers. vfConnection child 0 asks to pair a vehicle, 1 to switch the
 * Bluetooth radio on, 2 shows the connection state with its retry button.
 */
public class VehicleDataView extends BaseView implements VehicleDataViewPresenter {

    TextView tvClock;
    ViewFlipper vfConnection;
    TextView tvConnectionState;
    View bRetryConnection;
    ProgressBar pbStateOfCharge;
    TextView tvStateOfCharge;
    TextView tvCloudSoc;
    ImageView bLights;
    TextView tvLightState;
    TextView tvSpeedMode;
    ImageView bAssistLevel;
    TextView tvAssistLevelState;
    ImageView bLock;
    TextView tvLockState;
    TextView tvEta;
    TextView tvNavigationDistance;
    TextView tvTripDistance;
    TextView tvTripDuration;
    LinearLayout llMetrics;

    /**
     * Must be set before the first tap; the click methods call it without a null check.
     */
    private VehicleDataViewListener listener;
    /**
     * Both flags start false, so until showVehiclePaired is called the computed connection page is
     * child 0.
     */
    private boolean vehiclePaired;
    private boolean radioOn;

    public VehicleDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(VehicleDataViewListener listener) {
        this.listener = listener;
    }

    void bLightsClicked() {
        listener.onLightsClicked();
    }

    void bAssistLevelClicked() {
        listener.onAssistLevelClicked();
    }

    void bLockClicked() {
        listener.onLockButtonClicked();
    }

    void bPairVehicleClicked() {
        listener.onPairVehicleClicked();
    }

    void bEnableBluetoothClicked() {
        listener.onEnableBluetoothClicked();
    }

    void bRetryConnectionClicked() {
        listener.onRetryConnectionClicked();
    }

    @Override
    public void updateClock(String time) {
        // post queues the setText on the view's UI thread, so the clock can be updated from
        // another thread; the other setters act on the calling thread.
        post(() -> tvClock.setText(time));
    }

    @Override
    public void showLockState() {
        bLock.setVisibility(VISIBLE);
        tvLockState.setVisibility(VISIBLE);
    }

    @Override
    public void hideLockState() {
        bLock.setVisibility(GONE);
        tvLockState.setVisibility(GONE);
    }

    @Override
    public void showAvailableMetrics(List<Metric> metrics) {
        // Old rows are removed even when metrics is null, leaving the list empty; null entries are
        // skipped, and each remaining metric gets a row showing "--" until a value arrives.
        llMetrics.removeAllViews();
        if (metrics == null) {
            return;
        }
        for (Metric metric : metrics) {
            if (metric != null) {
                showMetricValue(metric, "--", "");
            }
        }
    }

    @Override
    public void setAssistLevelButtonEnabled() {
        // Enabled and disabled both keep the button visible; only hideAssistLevelButton takes it
        // out of the layout.
        bAssistLevel.setVisibility(VISIBLE);
        bAssistLevel.setEnabled(true);
    }

    @Override
    public void setAssistLevelButtonDisabled() {
        bAssistLevel.setVisibility(VISIBLE);
        bAssistLevel.setEnabled(false);
    }

    @Override
    public void hideAssistLevelButton() {
        bAssistLevel.setVisibility(GONE);
    }

    @Override
    public void setSpeedModeActive() {
        tvSpeedMode.setVisibility(VISIBLE);
    }

    @Override
    public void setSpeedModeInactive() {
        tvSpeedMode.setVisibility(GONE);
    }

    @Override
    public void setLightButtonEnabled() {
        bLights.setVisibility(VISIBLE);
        bLights.setEnabled(true);
    }

    @Override
    public void setLightButtonDisabled() {
        bLights.setVisibility(VISIBLE);
        bLights.setEnabled(false);
    }

    @Override
    public void hideLightButton() {
        bLights.setVisibility(GONE);
    }

    @Override
    public void showVehiclePaired() {
        vehiclePaired = true;
        showConnectionPage();
    }

    @Override
    public void showVehicleNotPaired() {
        vehiclePaired = false;
        showConnectionPage();
    }

    @Override
    public void showBluetoothRadioOn() {
        radioOn = true;
        showConnectionPage();
    }

    @Override
    public void showBluetoothRadioOff() {
        radioOn = false;
        showConnectionPage();
    }

    private void showConnectionPage() {
        // Pairing takes priority over the radio: unpaired gives child 0 whatever radioOn is,
        // paired with radio off gives 1, paired with radio on gives 2; for example
        // showBluetoothRadioOn before any pairing still shows child 0.
        vfConnection.setDisplayedChild(!vehiclePaired ? 0 : !radioOn ? 1 : 2);
    }

    @Override
    public void showDeviceConnected() {
        tvConnectionState.setText(R.string.text_connected);
        // Retry is offered only after a failed connection; connected and connecting hide it.
        bRetryConnection.setVisibility(GONE);
    }

    @Override
    public void showDeviceConnecting() {
        tvConnectionState.setText(R.string.text_connecting);
        bRetryConnection.setVisibility(GONE);
    }

    @Override
    public void showDeviceConnectionFailed() {
        tvConnectionState.setText(R.string.text_connection_failed);
        bRetryConnection.setVisibility(VISIBLE);
    }

    @Override
    public void showCloudSoc(String value, String unit) {
        tvCloudSoc.setVisibility(VISIBLE);
        tvCloudSoc.setText(getContext().getString(R.string.text_cloud_soc, value, unit));
    }

    @Override
    public void hideCloudSoc() {
        tvCloudSoc.setVisibility(GONE);
    }

    @Override
    public void showStateOfCharge(double stateOfCharge) {
        // Math.round returns a long, cast to int for the bar; 72.5 rounds to 73 and 72.4 to 72.
        pbStateOfCharge.setProgress((int) Math.round(stateOfCharge));
    }

    @Override
    public void setLockState(long value) {
        // The lock value picks a string resource by name, for example 3 looks up
        // lock_state_title_3; with no such resource the name itself is shown.
        tvLockState.setText(getStringByResIdOrName("lock_state_title_" + value));
    }

    @Override
    public void setLightState(String nameRes, String imageRes) {
        tvLightState.setText(getStringByResIdOrName(nameRes));
        // An image name with no matching drawable leaves the button's current image in place.
        setImageByName(bLights, imageRes);
    }

    @Override
    public void setAssistLevelState(String nameRes, String imageRes) {
        tvAssistLevelState.setText(getStringByResIdOrName(nameRes));
        setImageByName(bAssistLevel, imageRes);
    }

    @Override
    public void updateNavigationEta(String eta) {
        tvEta.setText(eta);
    }

    @Override
    public void updateNavigationDistanceToEmpty(String distance, String unit) {
        // Value and unit are joined with one space, so "4.2" and "km" give "4.2 km".
        tvNavigationDistance.setText(distance + " " + unit);
    }

    @Override
    public void updateTripDistance(String distance, String unit) {
        tvTripDistance.setText(distance + " " + unit);
    }

    @Override
    public void updateTripDuration(String duration) {
        tvTripDuration.setText(duration);
    }

    /**
     * One row per metric, found again by its tag: "<metric title>  <value> <unit>".
     */
    @Override
    public void showMetricValue(Metric metric, String value, String unit) {
        // The state-of-charge metric also updates the separate charge text besides its row; a null
        // unit prints as an empty string, leaving a trailing space.
        if (metric == Metric.state_of_charge) {
            tvStateOfCharge.setText(value + " " + (unit == null ? "" : unit));
        }
        // findViewWithTag matches the tag with equals, so a repeated call for the same metric
        // rewrites its row instead of adding another.
        TextView row = llMetrics.findViewWithTag(metric);
        if (row == null) {
            row = new TextView(getContext());
            row.setTag(metric);
            llMetrics.addView(row);
        }
        // The title is the string resource text_metric_ plus the metric name, or that name itself
        // if absent; value "25" and unit "km/h" give the title, two spaces, then "25 km/h".
        row.setText(getStringByResIdOrName("text_metric_" + metric.name()) + "  " + value + " " + (unit == null ? "" : unit));
    }

    @Override
    public void notifyInternetNotAvailable() {
        notifyShort(R.string.err_no_internet_connection);
    }

    private String getStringByResIdOrName(String name) {
        // getIdentifier returns 0 when no resource matches, and a null name maps to 0 directly, so
        // in both cases the name comes back unchanged, null included.
        int id = name == null ? 0 : getResources().getIdentifier(name, "string", getContext().getPackageName());
        return id != 0 ? getResources().getString(id) : name;
    }

    private void setImageByName(ImageView imageView, String name) {
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (id != 0) {
            imageView.setImageResource(id);
        }
    }
}

/*
 * Dialog body for one group of vehicle settings: it shows the title given at construction, stacks
 * caller-supplied setting rows in contentHolder and forwards save presses to one listener. The
 * view fields are not assigned here, so they must be bound before afterViews applies the title and
 * before the other methods touch them.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.view.BaseView;

public class VehicleSettingGroupDialog extends BaseView {


    public LinearLayout contentHolder;
    public TextView press_save_disclaimer;
    public TextView tvTitle;

    private VehicleSettingGroupDialogListener listener;

    /**
     * Kept until afterViews, because tvTitle is not yet set when the constructor runs.
     */
    private final String title;

    public VehicleSettingGroupDialog(Context context, String title) {

        super(context);
        this.title = title;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        tvTitle.setText(title);

    }

    public void addSettingView(View view) {

        contentHolder.addView(view);
    }

    public void setListener(VehicleSettingGroupDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Calls whatever listener was set last; VehicleSettingsFragmentView installs one that
     * dismisses its dialog.
     */
    protected void bSaveClicked(){

        listener.onSaveClicked();

    }

    public void showInfoText(String text){
        press_save_disclaimer.setText(text);
    }

    /**
     * Inflates the legacy details layout into the additionalInfo container and hides the
     * disclaimer view, so any text set through showInfoText is no longer visible.
     */
    public void showLegacyS73Info() {

        ViewGroup v = findViewById(R.id.additionalInfo);
        LayoutInflater vi = LayoutInflater.from(getContext());
        vi.inflate(R.layout.legacy_dialog_vehicle_settings_details, v);

        findViewById(R.id.press_save_disclaimer).setVisibility(GONE);



    }

    public interface VehicleSettingGroupDialogListener {
        void onSaveClicked();
    }
}

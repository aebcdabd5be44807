/*
 * Creates the dialog first and then binds it, so that the constructor of VehicleSettingGroupDialog
 * has finished before its layout and fields are used. The private subclass inflates the layout
 * into the dialog itself, looks up the fields the parent reads, and routes the save button to
 * bSaveClicked.
 */
package com.valberex.architecture;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.architecture.view.vehicleinfo.VehicleSettingGroupDialog;

/**
 * Builds the content view of a motor settings group dialog: inflates its layout, binds its views
 * and its save click, then runs afterViews.
 */
public final class VehicleSettingGroupDialogBuilder {

    private VehicleSettingGroupDialogBuilder() {
    }

    public static VehicleSettingGroupDialog build(Context context, String title) {
        BuiltDialog dialog = new BuiltDialog(context, title);
        // Binding must follow construction; build is the only place that calls it.
        dialog.bind();
        return dialog;
    }

    private static final class BuiltDialog extends VehicleSettingGroupDialog {

        BuiltDialog(Context context, String title) {
            super(context, title);
        }

        void bind() {
            // The layout is inflated with this dialog as root, so its views become the dialog's
            // children and findViewById can reach them.
            inflate(getContext(), R.layout.dialog_vehicle_setting_group, this);
            contentHolder = (LinearLayout) findViewById(R.id.contentHolder);
            press_save_disclaimer = (TextView) findViewById(R.id.press_save_disclaimer);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            findViewById(R.id.bSave).setOnClickListener(view -> bSaveClicked());
            // Runs last, after every field and the click handler are set.
            afterViews();
        }
    }
}

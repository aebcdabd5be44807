/*
 * Displays one metadata row: setData writes the value text and the name looked up by resource
 * name, and may run only after the row's text views are bound.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.architecture.view.BaseView;

public class ListItemVehicleMetadata extends BaseView {

    TextView tvVersion;

    public TextView tvVersionName;

    public ImageView metadata_info_icon;

    public ListItemVehicleMetadata(Context context) {
        super(context);
    }

    public void setData(final String value, final String resourceName) {
        tvVersion.setText(value);
        tvVersionName.setText(getStringByResId(resourceName));
    }
}

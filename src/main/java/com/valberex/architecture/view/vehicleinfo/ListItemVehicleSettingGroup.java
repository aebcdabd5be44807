package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.widget.TextView;

import com.valberex.architecture.view.BaseView;

/**
 * One row of the motor settings list: the group's title and its values.
 */
public class ListItemVehicleSettingGroup extends BaseView {

    TextView tvTitle;
    TextView tvValue;

    public ListItemVehicleSettingGroup(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }
}

package com.valberex.architecture.view.bluetooth;

import android.content.Context;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.view.BaseView;

/**
 * Header of the nearby vehicle list: vfListViewHeader child 0 says no vehicles were found, child 1
 * asks to select one.
 */
public class ListHeaderView extends BaseView {

    ViewFlipper vfListViewHeader;
    TextView tvSelectVehicle;

    public ListHeaderView(Context context) {
        super(context);
    }
}

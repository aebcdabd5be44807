package com.valberex.architecture.widget;

import android.content.Context;

import com.valberex.architecture.view.BaseView;

/**
 * A control in the motor settings dialog that holds one setting value.
 */
public abstract class BaseSettingValueView extends BaseView {

    public BaseSettingValueView(Context context) {
        super(context);
    }

    public abstract int getCurrentValue();
}

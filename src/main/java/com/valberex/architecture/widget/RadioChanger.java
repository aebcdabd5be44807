/*
 * The value an option stands for is set by the caller and returned unchanged by getCurrentValue.
 * The name and info setters write into views that a subclass binds after inflation, so they need a
 * built instance.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * One option of a radio setting: its value, a title and an explaining text.
 */
public class RadioChanger extends BaseSettingValueView {

    public RadioButton radioButton;
    TextView tvInfo;

    /**
     * Zero until setCurrentValue is called; nothing here links it to the radio button's checked
     * state.
     */
    private int currentValue;

    public RadioChanger(Context context) {
        super(context);
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public int getCurrentValue() {
        return currentValue;
    }

    public void setNameText(String text) {
        radioButton.setText(text);
    }

    public void setInfoText(String text) {
        tvInfo.setText(text);
    }
}

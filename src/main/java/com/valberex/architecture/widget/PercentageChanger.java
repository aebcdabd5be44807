/*
 * The constructor keeps all inputs. The slider is set up in afterViews, which runs only once a
 * subclass has bound the views. The slider's progress counts steps from the minimum, and
 * getCurrentValue adds the minimum back. Every progress change, from the user or from code,
 * redraws the value label.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A slider for one setting between its minimum and maximum. It starts at the given percentage of
 * that range and shows the chosen value with its unit.
 */
public class PercentageChanger extends BaseSettingValueView implements SeekBar.OnSeekBarChangeListener {

    TextView tvName;
    TextView tvValue;
    SeekBar sbValue;

    private final String name;
    private final long minValue;
    private final long maxValue;
    private final int currentProgress;
    private final String unit;
    private final boolean enabled;

    public PercentageChanger(Context context, String name, long minValue, long maxValue, int currentProgress, String unit, boolean enabled) {
        super(context);
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentProgress = currentProgress;
        this.unit = unit;
        this.enabled = enabled;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        tvName.setText(name);
        // The range is a long difference cast to int, so the slider counts from 0 to max minus
        // min.
        sbValue.setMax((int) (maxValue - minValue));
        // The product is computed as a long, then divided as a double and rounded. Example: min
        // 10, max 30, 50 percent gives 20 times 50 over 100, which is progress 10 and a shown
        // value of 20.
        sbValue.setProgress((int) Math.round(currentProgress * (maxValue - minValue) / 100.0));
        sbValue.setEnabled(enabled);
        sbValue.setOnSeekBarChangeListener(this);
        showValue();
    }

    @Override
    public int getCurrentValue() {
        // Read from the live slider, so the value is valid only after the views are bound. A
        // disabled slider still returns min plus progress even though its label shows "--".
        return (int) (minValue + sbValue.getProgress());
    }

    private void showValue() {
        // Formatted with the default locale's digits, for example "20 km/h" for value 20 and unit
        // "km/h".
        tvValue.setText(enabled ? String.format(Locale.getDefault(), "%d %s", getCurrentValue(), unit) : "--");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Covers setProgress calls from code as well as drags, so the label never lags behind the
        // slider.
        showValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Shows one trip metric from icon, title and value fixed at construction.
 */
package com.valberex.architecture.view.tripdetail;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.architecture.view.BaseView;

/**
 * One metric of the trip detail columns: icon, title and value.
 */
public class TripDetailViewMetric extends BaseView {

    private final int iconRes;
    private final int textRes;
    private final String value;

    ImageView ivIcon;
    TextView tvTitle;
    TextView tvValue;

    public TripDetailViewMetric(Context context, int iconRes, int textRes, String value) {
        super(context);
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.value = value;
    }

    @Override
    protected void afterViews() {
        // Reached only when the subclass binds ivIcon, tvTitle and tvValue, which happens after
        // the constructor has stored iconRes, textRes and value.
        super.afterViews();
        ivIcon.setImageResource(iconRes);
        tvTitle.setText(textRes);
        tvValue.setText(value);
    }
}

package com.valberex.architecture.component.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the app's self-drawn widgets; keeps the screen density for dp sizes.
 */
public abstract class BaseCustomWidget extends View {

    protected float density;

    public BaseCustomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }
}

package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * A new adapter for each view, with its root context and layout inflater.
 */
public final class EventsAdapter_ extends EventsAdapter {
    private Context context_;

    private EventsAdapter_(Context context) {
        this.context_ = context;
        init_();
    }

    public static EventsAdapter_ getInstance_(Context context) {
        return new EventsAdapter_(context);
    }

    private void init_() {
        this.layoutInflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context_;
    }
}

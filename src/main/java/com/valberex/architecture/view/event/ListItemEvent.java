/*
 * Fills one events list row from an Event. setData must run after the views are bound, since it
 * writes to all four child views.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.view.BaseView;

import java.util.Date;

/**
 * One row of the events list: kind marker, title, text and when it happened.
 */
public class ListItemEvent extends BaseView {

    View vKind;
    TextView tvTitle;
    TextView tvText;
    TextView tvDate;

    public ListItemEvent(Context context) {
        super(context);
    }

    public void setData(Event event) {
        tvTitle.setText(event.getTitle());
        tvText.setText(event.getText());
        // The timestamp is read as milliseconds since the epoch, because that is what the Date
        // constructor takes, and then formatted by Utils.
        tvDate.setText(Utils.getOurCoolTimeString(getContext(), new Date(event.getTimestamp())));
        // Only oem_message gets the message icon; every other kind, including any added later,
        // shows the trip icon.
        vKind.setBackgroundResource(event.getKind() == Event.Kind.oem_message ? R.drawable.ic_event_message : R.drawable.ic_event_trip);
    }
}

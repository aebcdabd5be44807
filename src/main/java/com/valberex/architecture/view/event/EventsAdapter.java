/*
 * Supplies rows of Event to a ListView. When hasMore is set, one loading row is added after the
 * events. The position equal to events.size() is that loading row: it has the progress view type
 * and id -1, and it is never enabled. Every lower position maps directly to events. setData
 * replaces the list and tells observers. context and layoutInflater must be assigned before
 * getView runs.
 */
package com.valberex.architecture.view.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valberex.architecture.R;
import com.valberex.architecture.component.events.domain.Event;

import java.util.List;

class EventsAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_EVENT = 0, VIEW_TYPE_PROGRESS = 1, VIEW_TYPE_COUNT = 2;

    Context context;
    LayoutInflater layoutInflater;

    private List<Event> events;
    private boolean hasMore;

    public void setData(List<Event> events, boolean hasMore) {
        this.events = events;
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows. For example, 3 events with hasMore gives 4 rows, with the
        // loading row at position 3.
        if (events == null)
            return 0;

        int count = events.size();

        if (hasMore)
            count++;

        return count;
    }

    @Override
    public Event getItem(int position) {
        // Valid only for positions below events.size(). The methods below check for the
        // loading-row position before calling this.
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The loading row has no Event, so it is given the fixed id -1.
        if (position == events.size()) {
            return -1;
        } else {
            return getItem(position).getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == events.size()) {
            return VIEW_TYPE_PROGRESS;
        } else {
            return VIEW_TYPE_EVENT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row can be clicked only if it is an event and that event has a "details" link.
        return position != events.size() && getItem(position).getLink("details") != null;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the event ids from getId, plus -1 for the loading row.
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views come only from rows of the same view type, so a reused view here is a
        // ListItemEvent and the cast holds.
        if (getItemViewType(position) == VIEW_TYPE_EVENT) {
            if (view == null) {
                view = ListItemEvent_.build(context);
            }
            ((ListItemEvent) view).setData(events.get(position));
        } else {
            // The loading row is inflated fresh each time with no parent, and any recycled view is
            // ignored.
            view = layoutInflater.inflate(R.layout.generic_list_item_loading_more, null);
        }
        return view;
    }
}

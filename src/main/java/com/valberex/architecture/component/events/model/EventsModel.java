/*
 * Holds the event feed as one growing list that each new page is appended to, copied deeply
 * through a JSON round trip.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.component.shared.model.Model;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded pages of the user's event feed, in feed order.
 */
public class EventsModel extends Model<List<Event>> {

    @Override
    protected List<Event> clone(List<Event> data) {
        // Serialising to JSON and parsing back yields detached copies of the events; the anonymous
        // TypeToken subclass keeps the List<Event> element type that erasure would otherwise lose.
        return GSON.fromJson(GSON.toJson(data), new TypeToken<List<Event>>() { }.getType());
    }

    @Override
    protected List<Event> getInitialData() {
        return null;
    }

    /**
     * Appends a further page.
     */
    public void addData(List<Event> events) {
        // Initial data is null, so the first page starts a fresh list and becomes the whole feed;
        // later pages extend what is loaded.
        List<Event> data = isDataAvailable() ? getData() : new ArrayList<>();
        data.addAll(events);
        setData(data);
    }
}

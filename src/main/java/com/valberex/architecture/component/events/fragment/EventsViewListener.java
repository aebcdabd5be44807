/*
 * User actions on the event feed: refreshing, reaching the last item, choosing an event, and
 * opening friends.
 */
package com.valberex.architecture.component.events.fragment;

import com.valberex.architecture.component.events.domain.Event;

public interface EventsViewListener {
    void onRefresh();

    void onLastItemVisible();

    void onEventSelected(Event event);

    void onFriendsViewRequested(int preferredContainerId);
}

/*
 * Loads a paged list of events from the user's "events" link into an events model, which the
 * presenter renders together with a flag saying whether another page exists. The first page goes
 * through a caching request, so cached events can show before the network answers; later pages are
 * fetched one at a time when the last item becomes visible, and are appended. The size of the
 * first network page decides whether a deleted event causes a full reload or an in-place removal.
 * A friends view is asked of the listener at most once, either at once or when user data with a
 * "friends" link arrives after a container id was given.
 */
package com.valberex.architecture.component.events.fragment;

import android.os.Bundle;

import com.android.volley.Response;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.component.events.model.EventsModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.CacheResponseListener;
import com.valberex.architecture.component.network.network.CachingGetRequest;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.Collection;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;
import com.valberex.architecture.component.shared.topic.TopicListener;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class EventsFragment extends BaseControllerFragment<EventsFragmentListener, EventsViewPresenter>
        implements EventsViewListener {

    EventsModel eventsModel;
    private boolean friendsFragmentAdded;
    HeaderHelper headerHelper;
    /**
     * Size of the first page from the last network response; cache hits leave it unchanged, so it
     * stays 0 until a network page arrives and every deletion before that is removed in place.
     */
    private int initialEventCount;
    NetworkStateModel networkStateModel;
    /**
     * Link to the next page; null means no more pages, which stops paging and makes the
     * presenter's has-more flag false.
     */
    private String nextPageUrl;
    private Integer preferredFriendsViewContainerId;
    /**
     * Prevents overlapping page requests; set before queuing and cleared in both the success and
     * the error callback.
     */
    private boolean requestingMore;
    UserModel userModel;
    VolleyHandler volleyHandler;

    private final ObservableListener friendsFragmentBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Runs on every user-model change, so a friends view asked for before the "friends"
            // link existed is requested once the link appears; a non-null container id shows
            // onFriendsViewRequested was called.
            if (userModel.isDataAvailable() && userModel.getData().hasLink("friends") && preferredFriendsViewContainerId != null) {
                requestFriendsViewIfNotRequested();
            }
        }
    };

    private final ObservableListener eventsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Has-more is read from nextPageUrl at notification time, which is why the response
            // handlers assign nextPageUrl before touching the model.
            getPresenter().setData(eventsModel.getData(), nextPageUrl != null);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied first so events from an earlier use of the model are not shown while the first
        // page loads.
        eventsModel.clear();
        requestInitialEvents();
        topicHandler.subscribe(Topic.EVENT_DELETED, (TopicListener<Long>) eventId -> handleEventDeleted(eventId));
    }

    // Deleting an event from the first page reloads the list; later pages are edited in place.
    private void handleEventDeleted(long eventId) {
        if (isInitialEvent(eventId)) {
            requestInitialEvents();
        } else {
            removeEvent(eventId);
        }
    }

    /**
     * Drops only the first event with the matching id; the list is written back with setData even
     * when no event matched.
     */
    private void removeEvent(long event) {
        List<Event> events = eventsModel.getData();
        Event eventToRemove = null;
        for (Event e : events) {
            if (e.getId() == event) {
                eventToRemove = e;
                break;
            }
        }
        if (eventToRemove != null) {
            events.remove(eventToRemove);
        }
        eventsModel.setData(events);
    }

    private boolean isInitialEvent(long eventId) {
        // Checks only indexes below initialEventCount that also exist in the list; with 20 initial
        // and 25 loaded events, an event at index 22 is removed in place instead of reloading.
        for (int i = 0; i < initialEventCount; i++) {
            if (eventsModel.getData().size() > i && eventsModel.getData().get(i).getId() == eventId) {
                return true;
            }
        }
        return false;
    }

    private void requestInitialEvents() {
        // Only the network response sets initialEventCount and nextPageUrl and ends refreshing; a
        // cache hit just fills the model.
        getPresenter().setRefreshing();
        volleyHandler.getRequestQueue().add(
                new CachingGetRequest<Collection<Event>>(userModel.getData().getLink("events"),
                new TypeToken<Collection<Event>>(){},
                headerHelper.getHeaders(),
                volleyHandler.getCacheStorage(),
                new CacheResponseListener<Collection<Event>>() {
            @Override
            public void onCacheAvailable(Collection<Event> eventCollection) {
                eventsModel.setData(eventCollection.getData());
            }

            @Override
            public void onResponse(Collection<Event> response) {
                initialEventCount = response.getData().size();
                nextPageUrl = response.getLink("next");
                eventsModel.setData(response.getData());
                setNotRefreshing();
            }
        }, (error, requestError) -> {
            // Failures also end refreshing; the presenter may be null by then, and a null error is
            // reported as the text "null".
            setNotRefreshing();
            EventsViewPresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.notifyRequestFailed(requestError, error == null ? "null" : error.toString());
            }
        }));
    }

    /**
     * Logs instead of failing when the presenter is gone by the time a callback runs.
     */
    private void setNotRefreshing() {
        EventsViewPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.setNotRefreshing();
        } else {
            Utils.loge("setNotRefreshing() presenter not found");
        }
    }

    @Override
    public void onLastItemVisible() {
        if (!requestingMore && nextPageUrl != null) {
            requestMoreEvents();
        }
    }

    private void requestMoreEvents() {
        requestingMore = true;
        // Uses a plain GetRequest, so later pages never come from the cache.
        volleyHandler.getRequestQueue().add(new GetRequest<>(nextPageUrl, new TypeToken<Collection<Event>>() { }, headerHelper.getHeaders(),
                new Response.Listener<Collection<Event>>() {
                    @Override
                    public void onResponse(Collection<Event> response) {
                        nextPageUrl = response.getLink("next");
                        eventsModel.addData(response.getData());
                        requestingMore = false;
                    }
                }, (error, requestError) -> {
            EventsViewPresenter presenter = getPresenter();
            if (presenter != null) {
                presenter.notifyRequestFailed(requestError, error == null ? "null" : error.toString());
            }
            // Cleared on failure too, so the next time the last item is visible the page is
            // requested again.
            requestingMore = false;
        }));
    }

    @Override
    public void onRefresh() {
        requestInitialEvents();
    }

    @Override
    public void onEventSelected(Event event) {
        // Only message and trip events open a details view; other kinds are ignored.
        if (event.getKind() == Event.Kind.oem_message) {
            getListener().onMessageDetailsViewRequested(event.getLink("details"));
        } else if (event.getKind() == Event.Kind.trip) {
            getListener().onTripDetailsViewRequested(event.getLink("details"));
        }
    }

    @Override
    public void onFriendsViewRequested(int preferredContainerId) {
        // Stored before the link check so friendsFragmentBinder can use it later; without a
        // "friends" link the listener is asked for the Facebook connect view.
        preferredFriendsViewContainerId = preferredContainerId;
        if (userModel.getData().hasLink("friends")) {
            requestFriendsViewIfNotRequested();
        } else {
            getListener().onConnectFacebookViewRequested(preferredContainerId);
        }
    }

    private void requestFriendsViewIfNotRequested() {
        // The flag is never reset here, so the friends view is requested at most once per fragment
        // instance.
        if (!friendsFragmentAdded) {
            getListener().onFriendsViewRequested(preferredFriendsViewContainerId);
            friendsFragmentAdded = true;
        }
    }

    @Override
    protected void bindModels() {
        bind(eventsModel, eventsBinder);
        bind(userModel, friendsFragmentBinder);
    }
}

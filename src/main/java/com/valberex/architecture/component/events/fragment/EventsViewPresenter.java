/*
 * What the event feed shows: the refreshing indicator, the events along with whether more can
 * load, and notices for failed requests or no connection.
 */
package com.valberex.architecture.component.events.fragment;

import com.valberex.architecture.component.events.domain.Event;
import com.valberex.architecture.component.network.network.RequestError;

import java.util.List;

public interface EventsViewPresenter {
    void setRefreshing();

    void setNotRefreshing();

    void setData(List<Event> events, boolean hasMore);

    void notifyRequestFailed(RequestError requestError, String additionalInfo);

    void notifyNoInternetConnection();
}

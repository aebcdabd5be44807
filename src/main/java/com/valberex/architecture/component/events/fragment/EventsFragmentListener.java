/*
 * Host callbacks: open message or trip details by URL, or the friends or Facebook views in a given
 * container.
 */
package com.valberex.architecture.component.events.fragment;

public interface EventsFragmentListener {
    void onMessageDetailsViewRequested(String messageDetailUrl);

    void onTripDetailsViewRequested(String tripDetailUrl);

    void onFriendsViewRequested(int containerId);

    void onConnectFacebookViewRequested(int containerId);
}

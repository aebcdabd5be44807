/*
 * What the friends screen shows: the friend list, a loading indicator to show or hide, and a
 * failed request with its error.
 */
package com.valberex.architecture.component.events.fragment;

import com.valberex.architecture.component.events.domain.Friend;
import com.valberex.architecture.component.network.network.RequestError;

import java.util.List;

public interface FriendsViewPresenter {
    void showFriends(List<Friend> friends);

    void showLoading();

    void hideLoading();

    void notifyRequestFailed(RequestError requestError);
}

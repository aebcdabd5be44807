/*
 * Fetches the user's friends from the "friends" link as soon as dependencies are injected and
 * keeps them in a friends model, whose changes the presenter renders. A caching request lets
 * cached friends appear first, but the loading indicator is hidden only by the network response or
 * by an error. EventsFragment asks for this view only once the user data has a "friends" link,
 * which this request reads without checking.
 */
package com.valberex.architecture.component.events.fragment;

import com.valberex.architecture.component.events.domain.Friend;
import com.valberex.architecture.component.events.model.FriendsModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.CacheResponseListener;
import com.valberex.architecture.component.network.network.CachingGetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.Collection;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.google.gson.reflect.TypeToken;

public class FriendsFragment extends BaseControllerFragment<Object, FriendsViewPresenter> {

    FriendsModel friendsModel;
    HeaderHelper headerHelper;
    UserModel userModel;
    VolleyHandler volleyHandler;

    private final ObservableListener friendsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Called for cached and network data alike, so the list may be drawn twice.
            getPresenter().showFriends(friendsModel.getData());
        }
    };

    @Override
    protected void bindModels() {
        bind(friendsModel, friendsBinder);
    }

    void afterViews() {
        getPresenter().showLoading();
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // Queued during afterInject, so the request starts before any view work and needs
        // userModel to already hold data.
        volleyHandler.getRequestQueue().add(
                new CachingGetRequest<Collection<Friend>>(userModel.getData().getLink("friends"),
                new TypeToken<Collection<Friend>>() { },
                headerHelper.getHeaders(),
                volleyHandler.getCacheStorage(),
                new CacheResponseListener<Collection<Friend>>() {

            @Override
            public void onCacheAvailable(Collection<Friend> friendCollection) {
                // A cache hit fills the model but keeps the loading indicator, since a network
                // answer is still expected.
                friendsModel.setData(friendCollection.getData());
            }

            @Override
            public void onResponse(Collection<Friend> response) {
                friendsModel.setData(response.getData());
                getPresenter().hideLoading();
            }
        }, (error, requestError) -> {
            // On failure the presenter reports the error and the loading indicator is hidden,
            // leaving whatever cached friends were shown.
            getPresenter().notifyRequestFailed(requestError);
            getPresenter().hideLoading();
        }));
    }
}

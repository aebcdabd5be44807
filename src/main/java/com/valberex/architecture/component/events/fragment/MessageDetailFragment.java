/*
 * Shows one message loaded from messageDetailUrl, which must be set before onActivityCreated runs.
 * The model is cleared first, so the binder shows progress until a cached or network message
 * arrives and then shows the details. When the presenter reports the message displayed, a POST
 * goes to the message's "read" link if it has one, and a hyperlink click opens the message's
 * hyperlink URL.
 */
package com.valberex.architecture.component.events.fragment;

import android.content.Context;
import android.os.Bundle;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.events.domain.Message;
import com.valberex.architecture.component.events.model.MessageDetailsModel;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.CacheResponseListener;
import com.valberex.architecture.component.network.network.CachingGetRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;

import java.util.Objects;

public class MessageDetailFragment extends BaseControllerFragment<Object, MessageDetailViewPresenter> implements MessageDetailViewListener {

    HeaderHelper headerHelper;
    String messageDetailUrl;
    MessageDetailsModel messageDetailsModel;
    VolleyHandler volleyHandler;

    private final ObservableListener detailsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // An empty model, as right after clear, shows progress instead of details.
            if (!messageDetailsModel.isDataAvailable()) {
                getPresenter().showProgress();
            } else {
                getPresenter().showMessageDetails(messageDetailsModel.getData());
            }
        }
    };

    @Override
    protected void bindModels() {
        bind(messageDetailsModel, detailsBinder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.logEventOnce("manufacturer_news_opened", null);
        // Cleared before the request so a message shown earlier does not appear while the new one
        // loads.
        messageDetailsModel.clear();
        volleyHandler.getRequestQueue().add(new CachingGetRequest<Message>(messageDetailUrl,
                Message.class, headerHelper.getHeaders(), volleyHandler.getCacheStorage(),
                new CacheResponseListener<Message>() {
            @Override
            public void onCacheAvailable(Message message) {
                messageDetailsModel.setData(message);
            }

            @Override
            public void onResponse(Message response) {
                messageDetailsModel.setData(response);
            }
        }, (error, requestError) -> getPresenter().notifyRequestFailed()));
    }

    @Override
    public void onMessageDisplayed() {
        // Messages without a "read" link are not posted; the link is read from the model, so data
        // must already be loaded.
        if (messageDetailsModel.getData().getLink("read") != null) {
            volleyHandler.getRequestQueue().add(new PostRequest<>(messageDetailsModel.getData().getLink("read"), null, null, headerHelper.getHeaders(), null, null));
        }
    }

    @Override
    public void onHyperlinkClicked() {
        Context context = getContext();
        // Fails with a NullPointerException when the fragment has no context, rather than passing
        // null to openUrl.
        Objects.requireNonNull(context);
        Utils.openUrl(context, messageDetailsModel.getData().getHyperlink().getUrl());
    }
}

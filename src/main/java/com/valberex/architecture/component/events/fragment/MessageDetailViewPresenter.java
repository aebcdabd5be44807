/*
 * Display operations for one message's detail screen: a progress state, the loaded message, or
 * notice that the request failed.
 */
package com.valberex.architecture.component.events.fragment;

import com.valberex.architecture.component.events.domain.Message;

public interface MessageDetailViewPresenter {
    void showProgress();

    void showMessageDetails(Message message);

    void notifyRequestFailed();
}

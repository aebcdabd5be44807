/*
 * Commands the support logic gives its view: show loading, the FAQ list or a request error, show
 * or hide the FAQ, and narrow the list to one group or show all.
 */
package com.valberex.architecture.component.support.fragment;

import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.support.domain.Faq;

import java.util.List;

public interface SupportViewPresenter {
    void showLoading();

    void setFaq(List<Faq> faq);

    void notifyRequestFailed(RequestError error);

    void showFaqView();

    void hideFaqView();

    void showGroup(String group);

    void showAll();
}

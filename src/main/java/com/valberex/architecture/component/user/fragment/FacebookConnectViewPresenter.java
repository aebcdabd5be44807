/*
 * Feedback a handler gives the Facebook connect screen: offline, progress, failure, already
 * connected.
 */
package com.valberex.architecture.component.user.fragment;

public interface FacebookConnectViewPresenter {
    void notifyNoInternetConnection();

    void showProgress();

    void onFacebookLoginFailed();

    void notifyFacebookUserAlreadyConnected();
}

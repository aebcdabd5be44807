/*
 * What a login handler drives on the login screen: prefilled credentials, progress, completion,
 * cancellation, failure, request errors with extra detail, and lost connectivity.
 */
package com.valberex.architecture.component.user.login.fragment;

import com.valberex.architecture.component.network.network.RequestError;

public interface LoginViewPresenter {
    void setUsername(String username);

    void setPassword(String password);

    void notifyLoginCanceled();

    void notifyLoginFailed();

    void showLoginProgress();

    void hideLoginProgress();

    void showLoginComplete();

    void notifyRequestError(RequestError error, String additionalInfo);

    void notifyInternetNotAvailable();
}

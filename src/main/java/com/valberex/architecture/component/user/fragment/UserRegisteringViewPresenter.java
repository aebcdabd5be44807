/*
 * What a registration handler shows on the sign-up screen: loading state, failure or cancellation
 * with error details, completion, and a dialog for minors.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.network.RequestError;

public interface UserRegisteringViewPresenter {
    void showLoading();

    void hideLoading();

    void notifyRegisteringFailed(RequestError requestError, String errorDetails);

    void notifyRegisteringCanceled();

    void showRegistrationComplete();

    void showMinorDialog();

    void notifyRequestError(RequestError requestError, String errorDetails);
}

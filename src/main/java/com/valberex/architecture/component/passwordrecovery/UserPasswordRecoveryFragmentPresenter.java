/*
 * Operations the recovery fragment calls to switch between the email, PIN, new-password and
 * success screens, show or hide loading, and report failed requests.
 */
package com.valberex.architecture.component.passwordrecovery;

import com.valberex.architecture.component.network.network.RequestError;

public interface UserPasswordRecoveryFragmentPresenter {

    void showPinEntryForm(String email);

    void showEmailEntry();

    void showNewPasswordForm();

    void showSuccess();

    void showLoading();

    void hideLoading();

    void notifyRequestFailed(RequestError requestError);
}

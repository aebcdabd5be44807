/*
 * User actions from the recovery screens that the fragment handles: cancel, continue, send PIN,
 * submit PIN and reset password.
 */
package com.valberex.architecture.component.passwordrecovery;

public interface UserPasswordRecoveryViewListener {

    void onCancelClicked();

    void onContinueClicked();

    void onSubmitPinClicked(String pinEntered);

    void onSendPinClicked(String email);

    void onResetPasswordClicked(String password);
}

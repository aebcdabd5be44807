package com.valberex.architecture.component.passwordrecovery.domain;

import com.valberex.architecture.component.shared.domain.BaseDomain;

/**
 * A password recovery in progress. Its links tell the next step: verify_pin, then update_password.
 * passwordUpdatedSuccessfully is kept by the app only.
 */
public class UserPasswordRecoveryRequest extends BaseDomain {

    private String email;

    private boolean passwordUpdatedSuccessfully;

    public String getEmail() {
        return email;
    }

    public boolean isPasswordUpdatedSuccessfully() {
        return passwordUpdatedSuccessfully;
    }

    public void setPasswordUpdatedSuccessfully(boolean passwordUpdatedSuccessfully) {
        this.passwordUpdatedSuccessfully = passwordUpdatedSuccessfully;
    }
}

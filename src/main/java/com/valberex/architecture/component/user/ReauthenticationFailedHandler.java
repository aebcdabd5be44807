package com.valberex.architecture.component.user;

/**
 * Told when the stored credentials no longer log in.
 */
public interface ReauthenticationFailedHandler {
    void handleReAuthenticationFailed();
}

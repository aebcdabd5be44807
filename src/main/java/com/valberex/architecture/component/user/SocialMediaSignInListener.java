package com.valberex.architecture.component.user;

/**
 * Outcome of a sign-in with a social media account.
 */
public interface SocialMediaSignInListener {
    void onSuccess(String token);

    void onError();

    void onCancel();
}

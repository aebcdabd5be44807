/*
 * The constructor registers a callback with the shared LoginManager, start opens the login flow
 * from the fragment with public profile, email and friends read permissions, and onActivityResult
 * feeds the result into the CallbackManager, which fires that callback. Success passes on only the
 * token string, and the error detail is not passed on.
 */
package com.valberex.architecture.component.user;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in with Facebook from the given fragment and hands the access token to the listener. The
 * fragment forwards its activity results here.
 */
public class FacebookSignIn {

    private final Fragment fragment;
    /**
     * One per instance; the registered callback fires only when the fragment's activity results
     * are forwarded to onActivityResult.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public FacebookSignIn(Fragment fragment, final SocialMediaSignInListener listener) {
        this.fragment = fragment;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                listener.onSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError();
            }
        });
    }

    public void start() {
        LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

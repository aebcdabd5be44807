/*
 * Connects the current user's account to Facebook. After a network check it runs a FacebookSignIn
 * flow and passes activity results to it while the flow is running. On success it PUTs the user,
 * carrying the token, to the user's self URL and replaces the cached user with the reply. Failures
 * at sign-in or on the server are reported to the presenter, and a 409 is also reported as an
 * account that is already connected.
 */
package com.valberex.architecture.component.user.fragment;

import android.content.Intent;

import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel;

public class FacebookConnectFragment extends BaseControllerFragment<Object, FacebookConnectViewPresenter>
        implements FacebookConnectViewListener {

    NetworkStateModel networkStateModel;

    UserModel userModel;

    HeaderHelper headerHelper;

    VolleyHandler volleyHandler;

    /**
     * Non-null only while a sign-in flow is running; each callback clears it.
     */
    private FacebookSignIn facebookSignIn;

    @Override
    protected void bindModels() {

    }

    @Override
    public void onFacebookSignInClicked() {
        // When offline it returns before showing progress, so the presenter is not left in a busy
        // state.
        if (!networkStateModel.getData()) {
            getPresenter().notifyNoInternetConnection();
            return;
        }

        getPresenter().showProgress();
        facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
            @Override
            public void onSuccess(String token) {
                // Cleared before handing off, so later activity results are no longer forwarded.
                facebookSignIn = null;
                onFacebookLoginSuccess(token);
            }

            @Override
            public void onError() {
                facebookSignIn = null;
                getPresenter().onFacebookLoginFailed();
            }

            @Override
            public void onCancel() {
                facebookSignIn = null;
                getPresenter().onFacebookLoginFailed();
            }
        });
        facebookSignIn.start();
    }

    private void onFacebookLoginSuccess(String token) {
        User userData = userModel.getData();
        // The token is set on the object userModel returns, so the PUT body carries it.
        userData.setFacebookToken(token);
        volleyHandler.getRequestQueue().add(
                new PutRequest<User>(
                        userModel.getSelfUrl(),
                        userData,
                        User.class,
                        headerHelper.getHeaders(),
                        respUser -> userModel.setData(respUser),
                        (error, requestError) -> {
                            //not all errors carry a network response
                            if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 409) {
                                // A 409 produces both this notice and the generic failure callback
                                // below.
                                getPresenter().notifyFacebookUserAlreadyConnected();
                            }
                            getPresenter().onFacebookLoginFailed();
                        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive when no sign-in flow is running are ignored.
        if (facebookSignIn != null) {
            facebookSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Connects login screen events from the presenter to InitialLoginHandler and reports results to
 * the presenter and to the fragment's listener. Each sign-in path first checks networkStateModel
 * and shows an internet-unavailable notice when it reports no connection. Username/password and
 * Strava logins share initialLoginListener. Facebook uses its own listener, so a 400 response
 * sends the token to account creation instead of showing an error. facebookSignIn is kept so that
 * onActivityResult can pass activity results back to it.
 */
package com.valberex.architecture.component.user.login.fragment;

import android.content.Intent;

import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.login.InitialLoginHandler;

public class LoginFragment extends BaseControllerFragment<LoginFragmentListener, LoginViewPresenter> implements LoginViewListener {

	private FacebookSignIn facebookSignIn;

	StravaHelper stravaHelper = new StravaHelper();

	InitialLoginHandler initialLoginHandler;
	NetworkStateModel networkStateModel;

	@Override
	protected void bindModels() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field stays null until the first Facebook sign-in, so activity results that arrive
		// before then are not forwarded.
		if (facebookSignIn != null) {
			facebookSignIn.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLoginClicked(String username, String password) {
		if (networkStateModel.getData()) {
			getPresenter().showLoginProgress();
			initialLoginHandler.loginUserPass(username, password, initialLoginListener);
		} else {
			getPresenter().notifyInternetNotAvailable();
		}
	}

	@Override
	public void createAccountClicked() {
		// A null token means account creation starts without a social token; the Facebook path at
		// 402 passes its token instead.
		getListener().onCreateAccountClicked(null);
	}

	@Override
	public void forgotPasswordClicked() {
		getListener().onForgotPasswordClicked();
	}

	@Override
	public void stravaSignInClicked() {
		if (!networkStateModel.getData()) {
			getPresenter().notifyInternetNotAvailable();
			return;
		}
		((WelcomeActivity) getActivity()).redirectListener = stravaHelper.getRedirectListener();
		// Unlike the other paths, showLoginProgress is not called here before the Strava exchange
		// starts.
		stravaHelper.stravaAuth(getContext(), getString(R.string.strava_signup_redirect_url), getString(R.string.strava_client_id),
				code -> initialLoginHandler.loginStrava(code, initialLoginListener));
	}

	@Override
	public void facebookSignInClicked() {
		if (!networkStateModel.getData()) {
			getPresenter().notifyInternetNotAvailable();
			return;
		}
		getPresenter().showLoginProgress();
		// Each click creates a new FacebookSignIn, replacing the one that onActivityResult
		// forwards to.
		facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
			@Override
			public void onSuccess(final String token) {
				initialLoginHandler.loginFacebook(token, new InitialLoginHandler.InitialLoginListener() {
					@Override
					public void onLoginComplete() {
						getPresenter().showLoginComplete();
						getListener().onLoginComplete();
					}

					@Override
					public void onLoginFailed(RequestError error) {
						// 400 means no account exists for this Facebook token yet
						if (error.getStatusCode() == 400) {
							getListener().onCreateAccountClicked(token);
						} else {
							getPresenter().notifyRequestError(error, error.getMessage());
						}
						// Progress is hidden in both branches, including when the flow moves on to
						// account creation.
						getPresenter().hideLoginProgress();
					}
				});
			}

			@Override
			public void onError() {
				getPresenter().notifyLoginFailed();
				getPresenter().hideLoginProgress();
			}

			@Override
			public void onCancel() {
				getPresenter().notifyLoginCanceled();
				getPresenter().hideLoginProgress();
			}
		});
		facebookSignIn.start();
	}

	private final InitialLoginHandler.InitialLoginListener initialLoginListener = new InitialLoginHandler.InitialLoginListener() {
		@Override
		public void onLoginComplete() {
			getPresenter().showLoginComplete();
			getListener().onLoginComplete();
		}

		@Override
		public void onLoginFailed(RequestError error) {
			// Failures always show the fixed text "onLoginFailed", not the error's own message as
			// the Facebook path does.
			getPresenter().notifyRequestError(error, "onLoginFailed");
			getPresenter().hideLoginProgress();
		}
	};

}

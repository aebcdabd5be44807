/*
 * Logs a user in by posting credentials to the API's "login" link and reports the outcome to an
 * InitialLoginListener. Every public entry point goes through prepareLoginRequest, passing null
 * for the credentials it does not use. That method waits for the notification key task, builds the
 * JSON body, and sends it at once if the API context is loaded, or else registers a listener that
 * sends it when the data arrives. On success, doLoginRequest saves the credentials, publishes the
 * Session to sessionModel, logs an event and notifies the listener. The dependency fields are read
 * without null checks, so they must be set before any login call.
 */
package com.valberex.architecture.component.user.login;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.fragment.RegisterParams;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;

import java.util.Map;

public class InitialLoginHandler {

	UserPersistentStorage_ persistentStorage;
	SessionModel sessionModel;
	NotificationKeyModel notificationKeyModel;
	VolleyHandler volleyHandler;
	HeaderHelper headerHelper;
    UserApiContextModel userApiContextModel;

	/**
	 * Every login call overwrites this field, and success is reported through it, while failure
	 * goes to the listener captured with each request.
	 */
	private InitialLoginListener loginListener;

	public void loginUserPass(String username, String password, InitialLoginListener loginListener) {
		prepareLoginRequest(null, null, username, password, loginListener);
	}

	public void login(RegisterParams params, InitialLoginListener loginListener) {
		// RegisterParams may carry any mix of credentials, and they are passed on unchanged.
		prepareLoginRequest(params.getFacebookToken(), params.getStravaCode(), params.getUsername(), params.getPassword(), loginListener);
	}

	@Deprecated
	public void loginFacebook(final String facebookToken, final InitialLoginListener loginListener) {
		prepareLoginRequest(facebookToken, null, null, null, loginListener);
	}

	@Deprecated
	public void loginStrava(final String stravaToken, final InitialLoginListener loginListener) {
		prepareLoginRequest(null, stravaToken, null, null, loginListener);
	}

	private void prepareLoginRequest(
		final String facebookToken,
		final String stravaCode,
		final String username,
		final String password,
		final InitialLoginListener loginListener) {
		Utils.logd(" prepareLoginRequest");
		this.loginListener = loginListener;
		// The request is built only after the notification key task succeeds; if that task never
		// succeeds, neither listener callback is invoked.
		notificationKeyModel.getData().addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String firebaseKey) {
				// Credentials that were not supplied are still added, with null values.
				final JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("facebookToken", facebookToken);
				jsonObject.addProperty("stravaCode", stravaCode);
				jsonObject.addProperty("username", username);
				jsonObject.addProperty("password", password);
				jsonObject.addProperty("notificationKey", firebaseKey);
				// When the context is already loaded the request goes out immediately; otherwise
				// it waits for the first change that makes the context available.
				if (userApiContextModel.isDataAvailable()) {
					doLoginRequest(username, password, stravaCode, loginListener, jsonObject);
				} else {
					// Wait until the API context is loaded before sending the request
					userApiContextModel.addListener(new ObservableListener() {
                        @Override
                        public void onDataChanged() {
                            if (userApiContextModel.isDataAvailable()) {
                                doLoginRequest(username, password, stravaCode, loginListener, jsonObject);
                                // The listener removes itself after sending, so later context
                                // changes do not send the login again, and changes that still
                                // leave no data are ignored.
                                userApiContextModel.removeListener(this);
                            }
                        }
                    });
				}
			}
		});
	}

	private void doLoginRequest(final String username, final String password, final String stravaCode, final InitialLoginListener loginListener, JsonObject jsonObject) {
		Utils.logd(" doLoginRequest HEADERS : " + print(headerHelper.getHeaders()));
		PostRequest<Session> request = new PostRequest<>(userApiContextModel.getData().getLink("login"), jsonObject,
				Session.class, headerHelper.getHeaders(), response -> {
					// Both values are needed for this save; a Facebook login has both null, so
					// nothing is stored here.
					if (username != null && password != null) {
						persistentStorage.edit().username().put(username).password().put(password).apply();
					}
					if (stravaCode != null) {
						persistentStorage.edit().stravaCode().put(stravaCode).apply();
					}
					sessionModel.setData(response);
					// The label follows a priority order: a non-null username gives "e-mail",
					// otherwise a non-null stravaCode gives "Strava", otherwise "Facebook". Params
					// that carry both a username and a Strava code are therefore logged as
					// "e-mail".
					Utils.logEvent("log_in_function", username != null ? "e-mail" : stravaCode != null ? "Strava" : "Facebook");
					onLoginComplete();
				},
				(error, requestError) -> loginListener.onLoginFailed(requestError));
		// The request runs asynchronously on the queue, and the callbacks fire later.
		volleyHandler.getRequestQueue().add(request);
	}

	/**
	 * Only header names are printed, one per line in brackets; for example, headers A and B give
	 * "[A]\n[B]\n", in the map's iteration order.
	 */
	private String print(Map<String, String> headers) {
		String s = "";
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			s = s + "[" + entry.getKey() + "]\n";
		}
		return s;
	}

	private void onLoginComplete() {
		loginListener.onLoginComplete();
	}

	public interface InitialLoginListener {
		void onLoginComplete();

		void onLoginFailed(RequestError error);
	}

}

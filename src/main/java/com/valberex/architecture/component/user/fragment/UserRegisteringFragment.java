/*
 * Acts as the controller for the registration screen. It offers four routes: the form with email
 * and password, Facebook sign-in, Strava authorization, and automatic Facebook registration when a
 * token is supplied before afterInject runs. Each route builds a User and RegisterParams and
 * passes them to doRegisterRequest. That method attaches a vehicle for chipId and POSTs to the
 * registration endpoint. On success it chains into doSessionRequest, which waits for the
 * notification key, logs in, stores credentials and the session, and tells the presenter and the
 * listener. An HTTP 409 goes to the already-registered callback, which by default shows the host
 * activity's notification.
 */
package com.valberex.architecture.component.user.fragment;

import android.content.Intent;

import com.valberex.architecture.ValberexSimpleListener;
import com.valberex.architecture.BuildConfig;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.welcome.AlreadyRegisteredNotificationListener;
import com.valberex.architecture.activity.welcome.WelcomeActivity;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.user.FacebookSignIn;
import com.valberex.architecture.component.user.SocialMediaSignInListener;
import com.valberex.architecture.component.user.UserPersistentStorage_;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;

import java.util.Calendar;

public class UserRegisteringFragment extends BaseControllerFragment<UserRegisteringFragmentListener, UserRegisteringViewPresenter> implements UserRegisteringViewListener {
    private static final String TAG = "UserRegisteringFragment";
    /**
     * Age in years that isMinor compares against.
     */
    private static final int AGE_OF_ADULT = 18;

    /**
     * chipId becomes the vehicle on every registration; a non-null token starts automatic Facebook
     * registration in afterInject.
     */
    String chipId;
    String token;

    UserPersistentStorage_ persistentStorage;
    HeaderHelper headerHelper;
    UserApiContextModel userApiContextModel;
    ApiKeyModel apiKeyModel;
    NotificationKeyModel notificationKeyModel;
    SessionModel sessionModel;
    VolleyHandler volleyHandler;

    private FacebookSignIn facebookSignIn;

    /**
     * Kept for the fragment's lifetime because its redirect listener is handed to the host
     * activity.
     */
    private StravaHelper stravaHelper = new StravaHelper();

    @Override
    protected void afterInject() {
        super.afterInject();

        // A token present at injection skips FacebookSignIn and registers directly, as
        // onFacebookClicked does after a successful sign-in.
        if (token != null) {
            getPresenter().showLoading();
            User user = new User();
            user.setFacebookToken(token);
            doRegisterRequest(new RegisterParams(user, token, null,null, null));
        }
    }

    @Override
    protected void bindModels() {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Registration stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRegisterClicked(String username, String email, String password, long birthday, User.Gender gender, boolean checkboxChecked) {
        // A minor must have the checkbox ticked; otherwise only the dialog is shown and no request
        // is made.
        if (isMinor(birthday) && !checkboxChecked) {
            getPresenter().showMinorDialog();
        } else {
            getPresenter().showLoading();

            User user = new User();
            user.setName(username);
            user.setEmail(email);
            user.setPassword(password);
            user.setBirthday(birthday);
            user.setGender(gender);

            doRegisterRequest(new RegisterParams(user, null, null, email, password));
        }
    }

    private boolean isMinor(long birthDateTimeStamp) {
        // Let T be now minus 18 years: a birthday at T plus 1 ms is later than T and counts as a
        // minor, while a birthday exactly at T does not.
        return birthDateTimeStamp > getMaxAdultBirthTimeStamp();
    }

    private long getMaxAdultBirthTimeStamp() {
        Calendar minAdultDate = Calendar.getInstance();
        minAdultDate.add(Calendar.YEAR, -AGE_OF_ADULT);
        return minAdultDate.getTimeInMillis();
    }

    private void doRegisterRequest(RegisterParams registerParams, ValberexSimpleListener<RegisterParams> alreadyRegisteredListener) {
        // Set here so every route, including Facebook and Strava, registers with the chipId
        // vehicle.
        registerParams.getUser().setVehicle(new UserVehicle(chipId));

        // The response type is Void with a null class, so the body is not parsed; success only
        // triggers the login request.
        volleyHandler.getRequestQueue().add(new PostRequest<Void>(getRegisterLink(),
                registerParams.getUser(),
                null,
                headerHelper.getHeaders(),
                response -> doSessionRequest(registerParams),
                (error, requestError) -> {
                    // A 409 means an account already exists and goes to the callback; other
                    // statuses are reported; a null requestError reports nothing, but loading is
                    // always hidden.
                    if (requestError != null) {
                        if (requestError.getStatusCode() == 409) {
                            alreadyRegisteredListener.call(registerParams);
                        } else {
                            getPresenter().notifyRequestError(requestError, error.toString());
                        }
                    }

                    getPresenter().hideLoading();
                }));
    }

    private String getRegisterLink() {
        // The API key is added as a query parameter to the backend URL from BuildConfig.
        return BuildConfig.BACKEND_URL + "/userapi/v1/registration?apiKey=" + apiKeyModel.getData();
    }

    private void doSessionRequest(final RegisterParams registerParams) {
        Utils.logd(" doSessionRequest");

        // Login waits for the notification key task; if that task never succeeds, no login request
        // is sent.
        notificationKeyModel.getData().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String firebaseToken) {

                JsonObject body = new JsonObject();
                // All five properties are always added, and a null value becomes a JSON null, so
                // the body shape does not change between routes.
                body.addProperty("facebookToken", registerParams.getFacebookToken());
                body.addProperty("stravaCode", registerParams.getStravaCode());
                body.addProperty("username", registerParams.getUsername());
                body.addProperty("password", registerParams.getPassword());
                body.addProperty("notificationKey", firebaseToken);

                // The login URL comes from the API context links, not from a fixed path.
                volleyHandler.getRequestQueue().add(new PostRequest<Session>(userApiContextModel.getData().getLink("login"),
                        body,
                        Session.class,
                        headerHelper.getHeaders(),
                        response -> {
                            // remember the credentials used for this login
                            if (registerParams.getPassword() != null && registerParams.getPassword() != null) {
                                // Username and password are stored only when a password is
                                // present, which happens only on the form route.
                                persistentStorage.edit()
                                        .username().put(registerParams.getUsername())
                                        .password().put(registerParams.getPassword())
                                        .apply();
                            }

                            // The Strava code is stored only for the Strava route.
                            if (registerParams.getStravaCode() != null) {
                                persistentStorage.edit()
                                        .stravaCode().put(registerParams.getStravaCode())
                                        .apply();
                            }

                            // The session is set before the presenter and listener are told, so
                            // they can rely on it.
                            sessionModel.setData(response);

                            getPresenter().showRegistrationComplete();
                            // The listener is called after the presenter shows completion.
                            getListener().onRegistrationComplete();
                        },
                        (error, requestError) -> {
                            getPresenter().notifyRegisteringFailed(requestError, error.toString());
                            getPresenter().hideLoading();
                        }));
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Facebook stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onFacebookClicked() {
        getPresenter().showLoading();

        // The instance is kept in a field so onActivityResult can forward the sign-in result to
        // it.
        facebookSignIn = new FacebookSignIn(this, new SocialMediaSignInListener() {
            @Override
            public void onSuccess(String accessToken) {
                User user = new User();
                user.setFacebookToken(accessToken);
                // Same path as the token handled in afterInject.
                doRegisterRequest(new RegisterParams(user, accessToken, null, null, null));
            }

            @Override
            public void onError() {
                // No request error exists here, so null is passed together with a text
                // description.
                getPresenter().notifyRegisteringFailed(null, "facebook sign in error");
                getPresenter().hideLoading();
            }

            @Override
            public void onCancel() {
                getPresenter().notifyRegisteringCanceled();
                getPresenter().hideLoading();
            }

        });

        facebookSignIn.start();
    }

    private void doRegisterRequest(RegisterParams registerParams) {
        // The default 409 handler casts the host activity, so the host must implement
        // AlreadyRegisteredNotificationListener.
        doRegisterRequest(registerParams, (params) -> {
            AlreadyRegisteredNotificationListener alreadyRegisteredListener = (AlreadyRegisteredNotificationListener) getActivity();
            alreadyRegisteredListener.showAlreadyRegisteredNotification(params);
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Strava stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStravaClicked() {
        ((WelcomeActivity) getActivity()).redirectListener = stravaHelper.getRedirectListener();
        // The redirect listener is installed on WelcomeActivity before auth starts so the redirect
        // reaches stravaHelper; the callback removes it before registering.
        stravaHelper.stravaAuth(getContext(), getString(R.string.strava_signup_redirect_url), getString(R.string.strava_client_id), (stravaCode) -> {
            ((WelcomeActivity) getActivity()).redirectListener = null;

            User user = new User();
            user.setStravaCode(stravaCode);
            // Only the Strava code identifies this registration; name, email and password stay
            // unset.
            doRegisterRequest(new RegisterParams(user, null, stravaCode, null, null));
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Boiler plate
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebookSignIn stays null until the first Facebook click, so results are forwarded only
        // after that.
        if (facebookSignIn != null) {
            facebookSignIn.onActivityResult(requestCode, resultCode, data);
        }
    }
}

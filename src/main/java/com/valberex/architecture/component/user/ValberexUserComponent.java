/*
 * Keeps the signed-in user's server session alive. Once both the API context and the user data are
 * available, it logs in. It also registers a request interceptor for 401 replies. The interceptor
 * stops the main Volley queue and logs in again on a separate queue using the stored credentials
 * and notification key. It then replays the failed request, puts the new session id on queued
 * requests and restarts the queue. Listeners on the user model clear vehicle data and log out of
 * Facebook when the user goes away. Vehicle pairing is offered as a Completable.
 */
package com.valberex.architecture.component.user;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.BaseRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.notification.model.NotificationKeyModel;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;

import io.reactivex.Completable;

public class ValberexUserComponent extends BaseComponent {

    /**
     * Source of the stored username, password and stravaCode, all read with getOr(null); absent
     * values go into the login body as JSON nulls.
     */
    UserPersistentStorage_ persistentStorage;

    UserModel userModel;

    UserVehicleModel userVehicleModel;

    SessionModel sessionModel;

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    UserApiContextModel userApiContextModel;

    NotificationKeyModel notificationKeyModel;

    /**
     * Stays null until setReauthenticationFailedHandler is called; until then, login failures are
     * only logged or dropped.
     */
    private ReauthenticationFailedHandler reauthenticationFailedHandler;

    /**
     * Runs after the injected fields are filled. The interceptor body relies on those fields, so
     * it must only be registered from here.
     */
    @Override
    protected void afterInject() {
        super.afterInject();

        //keep Volley's verbose request logging off
        VolleyLog.DEBUG = false;

        //on a 401 response, log in again and replay the queued requests with the new session
        BaseRequest.addInterceptor((volleyError, request, respHandlers) -> {

            //not all errors carry a network response
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {

                //re-authentication needs the login link from the API context
                if (!userApiContextModel.isDataAvailable()) {
                    // Without API context data there is no "login" link, so the 401 is passed on
                    // as unhandled.
                    return false;
                }

                // The relogin starts only once the notification key arrives through this success
                // listener. The interceptor itself returns true right away, without waiting for
                // it.
                notificationKeyModel.getData().addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String notificationKey) {

                                //stop anything more going out as our session is now invalid.
                                volleyHandler.getRequestQueue().stop();

                                // Same five properties as the first login in
                                // initialAuthenticationBinder, so both paths authenticate the same
                                // way.
                                JsonObject requestObject = new JsonObject();
                                requestObject.addProperty("facebookToken", getFacebookToken());
                                requestObject.addProperty("stravaCode", persistentStorage.stravaCode().getOr(null));
                                requestObject.addProperty("username", persistentStorage.username().getOr(null));
                                requestObject.addProperty("password", persistentStorage.password().getOr(null));
                                requestObject.addProperty("notificationKey", notificationKey);

                                // A separate queue is needed because the main queue was just
                                // stopped, and a request added to it would not be dispatched.
                                final RequestQueue reauthQueue = Volley.newRequestQueue(context);
                                reauthQueue.add(new PostRequest<Session>(userApiContextModel.getData().getLink("login"), requestObject, Session.class, headerHelper.getHeaders(), respSession -> {
                                    //when back - store the new session, re-add the failed request
                                    //and restart the main request queue
                                    reauthQueue.stop();
                                    // The session is stored before the header loop below, because
                                    // that loop reads the id back from sessionModel.
                                    sessionModel.setData(respSession);

                                    // A failed re-add is only logged; the header update and the
                                    // queue restart still run.
                                    try {
                                        //add the request which triggered this too
                                        volleyHandler.getRequestQueue().add(request);
                                    } catch (IllegalStateException ex) {
                                        Utils.loge("ValberexUserComponent volleyHandler.getRequestQueue().add()" + request + "," + ex);
                                        ex.printStackTrace();
                                    }

                                    //update the requests still waiting in the queue
                                    volleyHandler.getRequestQueue().cancelAll(r -> {
                                        // The re-added request is visited too, so it also gets the
                                        // new id. A getHeaders failure is caught per request, so
                                        // one bad request does not stop the others.
                                        try {
                                            //need to update the headers with new session id
                                            r.getHeaders().put("X-Session-Id", sessionModel.getData().getSessionId());
                                            r.getHeaders().put("X-CM-Session-Id", sessionModel.getData().getSessionId());
                                        } catch (AuthFailureError ex) {
                                            ex.printStackTrace();
                                        }

                                        //returning false keeps the request; cancelAll is only used to visit each queued request
                                        return false;
                                    });

                                    // Restarting only after the headers are rewritten means no
                                    // queued request goes out with the old session id.
                                    volleyHandler.getRequestQueue().start();
                                },
                                        (vError, vRequestError) -> {

                                            //re-authentication failed.
                                            reauthQueue.stop();
                                            // The original request's handlers receive the login
                                            // request's error, not the first 401.
                                            respHandlers.onErrorResponse(vError, vRequestError);

                                            //cancel all requests in the queue, including the original one
                                            volleyHandler.getRequestQueue().cancelAll(r -> {
                                                // Returning true cancels every request, so the queue
                                                // restarts empty.
                                                return true;
                                            });

                                            //start it again - but with a freshly empty queue.
                                            volleyHandler.getRequestQueue().start();


                                            //and notify on Session request failure
                                            //not all errors get a network response
                                            if (vError != null && vError.networkResponse != null && (vError.networkResponse.statusCode == 400 || vError.networkResponse.statusCode == 404)) {
                                                // Only a 400 or 404 from login reaches the handler;
                                                // a timeout with no response just drops the queued
                                                // work.
                                                handleReAuthenticationFailed();
                                            }

                                        }));

                            }
                        }
                );

                //the error is handled here
                return true;
            }

            // Errors that are not 401s, and errors with no response, are left unhandled.
            return false;
        });
    }

    /**
     * Shared by both login paths; it does nothing when no handler is set.
     */
    final void handleReAuthenticationFailed() {
        if (reauthenticationFailedHandler != null) {
            reauthenticationFailedHandler.handleReAuthenticationFailed();
        }
    }

    @Override
    protected void bindModels() {
        // userModel changes drive the vehicle and Facebook cleanup; userApiContextModel changes
        // drive the first login.
        bind(userModel, userVehicleBinder, facebookLogoutBinder);

        bind(userApiContextModel, initialAuthenticationBinder);
    }

    /**
     * Returns null when no Facebook access token is current; callers still add the property, which
     * becomes a JSON null.
     */
    final String getFacebookToken() {
        String facebookToken = null;
        final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if (currentAccessToken != null) {
            facebookToken = currentAccessToken.getToken();
        }
        return facebookToken;
    }


    /**
     * The chip id is set on the cached user first, so the PUT body carries it. With
     * Completable.create, the request is only queued when someone subscribes.
     */
    public Completable doPairVehicleRequest(String chipId) {
        User userData = userModel.getData();

        userData.setVehicle(new UserVehicle(chipId));
        return Completable.create(emitter ->
                volleyHandler.getRequestQueue().add(
                        new PutRequest<User>(userModel.getSelfUrl(), userData, User.class, headerHelper.getHeaders(),
                                respUser -> {
                                    User userData1 = userModel.getData();
                                    // Creates the vehicle data if none exists, for example new
                                    // UserVehicle("A1") when pairing "A1"; otherwise it updates
                                    // the chip id in place.
                                    if (!userVehicleModel.isDataAvailable()) {
                                        userVehicleModel.setData(new UserVehicle(chipId));
                                    } else {
                                        userVehicleModel.getData().setChipId(chipId);
                                    }
                                    userData1.setVehicle(userVehicleModel.getData());
                                    // The cached user is then replaced by the server's reply.
                                    userModel.setData(respUser);
                                    emitter.onComplete();
                                },
                                (vError, requestError) -> {
                                    String message = errorString(requestError);
                                    Utils.loge("doPairVehicleRequest " + vError + " > " + message);
                                    // Only this exact server message maps to the localized text;
                                    // any other message is shown raw, next to the Volley error.
                                    if (message.equals("Pairing failed, module is already in use")) {
                                        Toast.makeText(context, R.string.vehicle_already_paired, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, vError + " : " + errorString(requestError), Toast.LENGTH_LONG).show();
                                    }
                                    emitter.onError(vError);
                                })));
    }

    /**
     * Prefers the message, then the error code's text, then "unknown error". It never returns
     * null, so the equals check in pairing always has a string.
     */
    private String errorString(RequestError requestError) {
        if (requestError == null) {
            return "unknown error";
        } else if (requestError.getMessage() == null) {
            if (requestError.getErrorCode() == null) {
                return "unknown error";
            } else {
                return requestError.getErrorCode().toString();
            }
        } else {
            return requestError.getMessage();
        }
    }


    /**
     * When user data is cleared while a Facebook token is current, it signs out of Facebook as
     * well.
     */
    private final ObservableListener facebookLogoutBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!userModel.isDataAvailable()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        }
    };

    /**
     * Vehicle data is only meaningful for a signed-in user, so it is cleared along with the user.
     */
    private final ObservableListener userVehicleBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!userModel.isDataAvailable()) {
                userVehicleModel.clear();
            }
        }
    };

    /**
     * Sends the first login on the main queue, only when both models hold data. A successful reply
     * is stored as the session.
     */
    private final ObservableListener initialAuthenticationBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {

            //getFacebookToken may return null; the property is added to the JSON anyway
            if (userApiContextModel.isDataAvailable() && userModel.isDataAvailable()) {

                notificationKeyModel.getData().addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String notificationKey) {

                        Utils.logd(" initialAuthenticationBinder");

                        JsonObject requestObject = new JsonObject();
                        requestObject.addProperty("facebookToken", getFacebookToken());
                        requestObject.addProperty("username", persistentStorage.username().getOr(null));
                        requestObject.addProperty("password", persistentStorage.password().getOr(null));
                        requestObject.addProperty("stravaCode", persistentStorage.stravaCode().getOr(null));
                        requestObject.addProperty("notificationKey", notificationKey);

                        volleyHandler.getRequestQueue().add(new PostRequest<Session>(userApiContextModel.getData().getLink("login"), requestObject, Session.class, headerHelper.getHeaders(), respSession -> sessionModel.setData(respSession),
                                (error, requestError) -> {

                                    // A 400 or 404 only adds a log line; the failure handler below
                                    // runs for every error.
                                    if (error.networkResponse != null && (error.networkResponse.statusCode == 400 || error.networkResponse.statusCode == 404)) {
                                        Utils.logd(" initialAuthenticationBinder auth failed");
                                    }

                                    // doesn't matter the reason, could not authenticate with our server
                                    handleReAuthenticationFailed();
                                }));

                    }
                });


            }

        }
    };

    /**
     * Replaces any earlier handler; passing null turns failure reporting off.
     */
    public void setReauthenticationFailedHandler(ReauthenticationFailedHandler reauthenticationFailedHandler) {
        this.reauthenticationFailedHandler = reauthenticationFailedHandler;
    }
}

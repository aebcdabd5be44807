package com.valberex.architecture.component.user.repository;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.Session;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.SessionModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

/**
 * Keeps the user's data in step with the session: a new session brings its user (the one it
 * carries, or the one behind its "user" link) into the user model; the user's vehicle goes into the
 * vehicle model; when the user is gone (signed out, account deleted) the session goes too.
 */
public class ValberexUserRepositoryComponent extends BaseComponent {

    SessionModel sessionModel;

    UserModel userModel;

    UserVehicleModel userVehicleModel;

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    /** The session whose user is in the user model already (the stored one at start). */
    private String handledSessionId;

    private final ObservableListener sessionBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!sessionModel.isDataAvailable()) {
                handledSessionId = null;
                return;
            }
            Session session = sessionModel.getData();
            if (session.getSessionId() == null || session.getSessionId().equals(handledSessionId)) {
                return;
            }
            handledSessionId = session.getSessionId();
            if (session.getUser() != null) {
                userModel.setData(session.getUser());
            } else if (session.hasLink("user")) {
                volleyHandler.getRequestQueue().add(new GetRequest<>(session.getLink("user"), User.class, headerHelper.getHeaders(),
                        user -> userModel.setData(user),
                        (error, requestError) -> {
                            Utils.loge("user request failed " + requestError);
                            if (session.getSessionId().equals(handledSessionId)) {
                                handledSessionId = null;
                            }
                        }));
            }
        }
    };

    private final ObservableListener userBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userModel.isDataAvailable()) {
                User user = userModel.getData();
                if (user.getVehicle() != null) {
                    userVehicleModel.setData(user.getVehicle());
                }
            } else if (sessionModel.isDataAvailable()) {
                sessionModel.clear();
            }
        }
    };

    @Override
    protected void bindModels() {
        handledSessionId = sessionModel.isDataAvailable() ? sessionModel.getData().getSessionId() : null;
        bind(sessionModel, sessionBinder);
        bind(userModel, userBinder);
    }
}

/*
 * Persistent holder for the current Session, stored as Gson JSON under a fixed key.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.PersistentModel;
import com.valberex.architecture.component.user.repository.domain.Session;

/**
 * The current session, kept across starts; empty when signed out.
 */
public class SessionModel extends PersistentModel<Session> {

    private static final String STORAGE_KEY = "com.valberex.architecture.component.user.repository.model.SessionModel.STORAGE_KEY";

    public String getSelfLink() {
        // Null when no session is held.
        return isDataAvailable() ? getData().getLink("self") : null;
    }

    @Override
    protected Session clone(Session data) {
        // Copies through a JSON round trip so the copy shares no objects with the input; only the
        // fields Gson writes are kept.
        return GSON.fromJson(GSON.toJson(data), Session.class);
    }

    @Override
    protected Session getInitialData() {
        // No session by default.
        return null;
    }

    @Override
    protected Session parseFromString(String input) {
        return GSON.fromJson(input, Session.class);
    }

    @Override
    protected String parseToString(Session data) {
        // Same JSON form that parseFromString reads back.
        return GSON.toJson(data);
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}

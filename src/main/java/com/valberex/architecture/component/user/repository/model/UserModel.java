/*
 * Persistent holder for the signed-in User, stored as Gson JSON under a fixed key, with helpers
 * that read its links and id.
 */
package com.valberex.architecture.component.user.repository.model;

import com.valberex.architecture.component.shared.model.PersistentModel;
import com.valberex.architecture.component.user.repository.domain.User;

/**
 * The signed-in user, kept across starts; empty when nobody is signed in.
 */
public class UserModel extends PersistentModel<User> {

    private static final String STORAGE_KEY = "com.valberex.architecture.component.user.repository.model.UserModel.STORAGE_KEY";

    public String getSelfUrl() {
        // Each link helper returns null when no user is held, so callers need not check
        // availability first.
        return isDataAvailable() ? getData().getLink("self") : null;
    }

    public String getImageLink() {
        return isDataAvailable() ? getData().getLink("image") : null;
    }

    public String getUpdateImageUrl() {
        return isDataAvailable() ? getData().getLink("update-image") : null;
    }

    public Long getUserId() {
        // Boxed Long, so null can stand for no user.
        return isDataAvailable() ? getData().getId() : null;
    }

    @Override
    protected User clone(User data) {
        // A JSON round trip gives a copy independent of the input, including nested objects such
        // as the vehicle.
        return GSON.fromJson(GSON.toJson(data), User.class);
    }

    @Override
    protected User getInitialData() {
        return null;
    }

    @Override
    protected User parseFromString(String input) {
        return GSON.fromJson(input, User.class);
    }

    @Override
    protected String parseToString(User data) {
        return GSON.toJson(data);
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}

/*
 * Keeps at most one password recovery request and provides the hooks PersistentModel needs to
 * store it. Each hook converts the request to or from JSON using the shared GSON instance. Storage
 * and lookup use one fixed key.
 */
package com.valberex.architecture.component.passwordrecovery.model;

import com.valberex.architecture.component.passwordrecovery.domain.UserPasswordRecoveryRequest;
import com.valberex.architecture.component.shared.model.PersistentModel;

public class UserPasswordRecoveryRequestModel extends PersistentModel<UserPasswordRecoveryRequest> {

    /**
     * The key must stay the same across releases, or requests saved under the old key are no
     * longer found.
     */
    private static final String STORAGE_KEY = "com.valberex.userpasswordrecovery.model.UserPasswordRecoveryRequestModel.STORAGE_KEY";

    // --------------------------------------------------------------------------------------
    // Implementation of abstract PersistentModel methods.
    // --------------------------------------------------------------------------------------

    @Override
    protected UserPasswordRecoveryRequest clone(final UserPasswordRecoveryRequest data) {
        // Create a deep copy of the recovery request instance.
        return GSON.fromJson(GSON.toJson(data), UserPasswordRecoveryRequest.class);
    }

    @Override
    protected UserPasswordRecoveryRequest parseFromString(final String input) {
        // Malformed stored text makes Gson throw instead of returning a value.
        return GSON.fromJson(input, UserPasswordRecoveryRequest.class);
    }

    @Override
    protected String parseToString(final UserPasswordRecoveryRequest data) {
        return GSON.toJson(data);
    }

    @Override
    protected UserPasswordRecoveryRequest getInitialData() {
        // The model starts empty, with null rather than a blank request object.
        return null;
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}

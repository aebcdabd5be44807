/*
 * Stores the user's unit set as JSON under a fixed key, so it is kept across restarts. It starts
 * empty until a default or a user choice is written.
 */
package com.valberex.architecture.component.settings.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

/**
 * The user's unit set, kept across starts. Empty until the settings component seeds the default.
 */
public class UserUnitsModel extends PersistentModel<UnitSet> {

    private static final String STORAGE_KEY = "com.valberex.architecture.component.settings.model.UserUnitsModel.STORAGE_KEY";

    @Override
    protected UnitSet clone(UnitSet data) {
        // The JSON round trip builds a separate UnitSet, so changing a copy does not touch the
        // stored data.
        return GSON.fromJson(GSON.toJson(data), UnitSet.class);
    }

    @Override
    protected UnitSet getInitialData() {
        // There is no built-in default, which leaves the model empty until the settings component
        // seeds a unit set.
        return null;
    }

    @Override
    protected UnitSet parseFromString(String input) {
        return GSON.fromJson(input, UnitSet.class);
    }

    @Override
    protected String parseToString(UnitSet data) {
        return GSON.toJson(data);
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }
}

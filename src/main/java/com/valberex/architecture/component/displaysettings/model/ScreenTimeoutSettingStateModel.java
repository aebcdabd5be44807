/*
 * Persists the screen timeout choice under a fixed key as the enum constant's name, with
 * WHEN_NAVIGATING as the default.
 */
package com.valberex.architecture.component.displaysettings.model;

import com.valberex.architecture.component.shared.model.PersistentModel;

/**
 * When the screen is kept on: always, never, or while navigating or recording a trip (the
 * default).
 */
public class ScreenTimeoutSettingStateModel extends PersistentModel<ScreenTimeoutSettingStateModel.State> {

    private static final String STORAGE_KEY = "com.valberex.night.model.ScreenTimeoutSettingStateModel.STORAGE_KEY";

    @Override
    protected State getInitialData() {
        return State.WHEN_NAVIGATING;
    }

    @Override
    protected State parseFromString(String data) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant, so
        // renaming a constant breaks reading values saved under its old name.
        return data == null ? null : State.valueOf(data);
    }

    @Override
    protected String parseToString(State data) {
        return data == null ? null : data.name();
    }

    @Override
    protected String getStorageKey() {
        return STORAGE_KEY;
    }

    @Override
    protected State clone(State model) {
        // Enum constants are immutable, so the same value serves as the copy.
        return model;
    }

    public enum State {
        ALWAYS,
        WHEN_NAVIGATING,
        NEVER
    }
}

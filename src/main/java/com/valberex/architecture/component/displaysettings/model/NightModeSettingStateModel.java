/*
 * Persisted night mode choice (DARK, BRIGHT or AUTOMATIC), stored as the enum constant's name
 * under a fixed storage key. If nothing is stored yet, afterInject fills in DARK when the
 * application theme is the dark theme and BRIGHT otherwise.
 */
package com.valberex.architecture.component.displaysettings.model;

import android.content.Context;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.model.PersistentModel;

public class NightModeSettingStateModel extends PersistentModel<NightModeSettingStateModel.State> {

    private static final String STORAGE_KEY = "com.valberex.night.model.NightModeSettingStateModel.STORAGE_KEY";

    Context context;

    /**
     * Must run after the stored value has been loaded and the context set; otherwise a saved
     * choice would be overwritten by the theme default.
     */
    void afterInject() {
        if (getData() == null) {
            if (context.getApplicationInfo().theme == R.style.Theme_Valberex_Dark) {
                setData(State.DARK);
            } else {
                setData(State.BRIGHT);
            }
        }
    }

    @Override
    protected NightModeSettingStateModel.State getInitialData() {
        return null;
    }

    @Override
    protected State parseFromString(String data) {
        // Enum.valueOf throws IllegalArgumentException for any stored text that is not a constant
        // name.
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
        // Enum constants are immutable singletons, so returning the same reference is a full copy.
        return model;
    }

    public enum State {
        DARK,
        BRIGHT,
        AUTOMATIC
    }
}

package com.valberex.architecture.component.shared;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether the app runs as a debug build; set once at start.
 */
public class DebugStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

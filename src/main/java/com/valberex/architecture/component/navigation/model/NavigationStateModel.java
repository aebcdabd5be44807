package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether turn-by-turn navigation runs (set by the navigation service).
 */
public class NavigationStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

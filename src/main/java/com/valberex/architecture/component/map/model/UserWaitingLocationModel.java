package com.valberex.architecture.component.map.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while the map waits for the first location fix after start, which then turns following on.
 */
public class UserWaitingLocationModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

package com.valberex.architecture.component.map.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether the map camera follows the user's location. Starts false; the first fix turns it on.
 */
public class FollowLocationModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

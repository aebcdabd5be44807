package com.valberex.architecture.component.menu.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True when the bike has a GPS module, so its location can be found.
 */
public class GpsStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

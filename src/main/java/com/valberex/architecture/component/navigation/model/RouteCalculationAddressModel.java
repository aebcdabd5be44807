package com.valberex.architecture.component.navigation.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * The shown name of the destination (the title of the navigation notification); null when there is none.
 */
public class RouteCalculationAddressModel extends Model<String> {

    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}

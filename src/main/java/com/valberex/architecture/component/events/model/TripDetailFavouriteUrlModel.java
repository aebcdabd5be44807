/*
 * Holds the favourite link of the trip being shown as a string model that starts out with no
 * value.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.shared.model.Model;

public class TripDetailFavouriteUrlModel extends Model<String> {

    @Override
    protected String getInitialData() {
        return null;
    }

    @Override
    protected String clone(String data) {
        return data;
    }
}

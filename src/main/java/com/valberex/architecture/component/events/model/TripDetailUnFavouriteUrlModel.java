/*
 * Holds the unfavourite link of the trip being shown as a string model that starts out with no
 * value.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.shared.model.Model;

public class TripDetailUnFavouriteUrlModel extends Model<String> {
    @Override
    protected String clone(String data) {
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}

/*
 * Holds the shown trip's shareable image link as a string, null until set.
 */
package com.valberex.architecture.component.events.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * The shown trip's "shareable_image" link.
 */
public class TripSharableImageUrlModel extends Model<String> {

    @Override
    protected String clone(String data) {
        // Strings are immutable, so the instance itself serves as the copy.
        return data;
    }

    @Override
    protected String getInitialData() {
        return null;
    }
}

/*
 * A model holding one Boolean that starts false; clone hands back the same value because Boolean
 * is immutable.
 */
package com.valberex.architecture.component.triprecording.model;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while a trip is being recorded.
 */
public class TripRecordingStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

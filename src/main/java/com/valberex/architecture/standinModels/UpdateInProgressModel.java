/*
 * Holds the update state as a two-value enum that starts at NOT_IN_PROGRESS.
 */
package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether a firmware update runs; set by the update screen.
 */
public class UpdateInProgressModel extends Model<UpdateInProgressModel.UpdateState> {

    public enum UpdateState {
        NOT_IN_PROGRESS, UPDATE_IN_PROGRESS
    }

    @Override
    protected UpdateState clone(UpdateState data) {
        // Returning the same constant is enough, because enum values are shared and cannot be
        // changed.
        return data;
    }

    @Override
    protected UpdateState getInitialData() {
        return UpdateState.NOT_IN_PROGRESS;
    }
}

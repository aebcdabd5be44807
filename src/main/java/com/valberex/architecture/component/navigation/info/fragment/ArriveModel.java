package com.valberex.architecture.component.navigation.info.fragment;

import com.valberex.architecture.component.shared.model.Model;

/**
 * Whether the final destination of the running navigation was reached.
 */
public class ArriveModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

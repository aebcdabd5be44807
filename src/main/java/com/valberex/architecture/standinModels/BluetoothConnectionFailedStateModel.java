package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True after the link to the bike was lost or could not be made; cleared when connecting again. It starts false.
 */
public class BluetoothConnectionFailedStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

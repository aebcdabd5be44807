package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while the bike is connected and authenticated; written by CMBTWrapper. It starts false.
 */
public class BluetoothAuthenticationStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

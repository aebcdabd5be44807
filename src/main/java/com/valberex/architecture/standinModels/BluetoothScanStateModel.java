package com.valberex.architecture.standinModels;

import com.valberex.architecture.component.shared.model.Model;

/**
 * True while a scan for nearby vehicles runs. It starts false.
 */
public class BluetoothScanStateModel extends Model<Boolean> {

    @Override
    protected Boolean clone(Boolean data) {
        return data;
    }

    @Override
    protected Boolean getInitialData() {
        return false;
    }
}

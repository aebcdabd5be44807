package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the bike's characteristics that the app may write. It starts as an empty list.
 */
public class WritableBluetoothCharacteristicModel extends Model<List<String>> {

    @Override
    protected List<String> getInitialData() {
        return new ArrayList<>();
    }

    @Override
    protected List<String> clone(List<String> data) {
        return new ArrayList<>(data);
    }
}

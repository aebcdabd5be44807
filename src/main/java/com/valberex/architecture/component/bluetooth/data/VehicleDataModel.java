/*
 * Model of a single optional double reading: it starts as null, meaning no value yet, and clone
 * returns null for null.
 */
package com.valberex.architecture.component.bluetooth.data;

import com.valberex.architecture.component.shared.model.Model;

public class VehicleDataModel extends Model<Double> {

    @Override
    protected Double clone(Double data) {
        if (data == null) {
            return data;
        }
        return data.doubleValue();
    }

    @Override
    protected Double getInitialData() {
        return null;
    }
}

/*
 * Holds the bike's diagnostic list in the Model base, starting at null.
 */
package com.valberex.architecture.component.vehicle.fragment.info;

import com.valberex.architecture.component.shared.model.Model;
import com.valberex.architecture.standinModels.Diagnostics;

import java.util.ArrayList;
import java.util.List;

/**
 * The diagnostic warnings of the bike; null while none are known.
 */
public class VehicleDiagnosticsStateModel extends Model<List<Diagnostics>> {

    @Override
    protected List<Diagnostics> clone(List<Diagnostics> data) {
        // A new list holding the same Diagnostics objects; data must not be null, since
        // ArrayList's copy constructor throws on null.
        return new ArrayList<>(data);
    }

    @Override
    protected List<Diagnostics> getInitialData() {
        return null;
    }
}

package com.valberex.architecture;

import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.shared.component.BaseComponent;
import com.valberex.architecture.component.shared.observable.ObservableListener;

/**
 * Equips the controllers and services with a unit printer for the user's unit set, and a new one
 * whenever the user changes the units.
 */
public class UnitPrinterHandler extends BaseComponent {

    UserUnitsModel userUnitsModel;

    private final ObservableListener unitsBinder = () -> {
        UnitPrinterBuilder builder = new UnitPrinterBuilder();
        UnitSet units = userUnitsModel.getData();
        if (units != null) {
            builder.setUnits(units);
        }
        UnitPrinterBuilder.UnitPrinter unitPrinter = builder.build();
        BaseControllerFragment.setUnitPrinters(unitPrinter);
        BaseService.setUnitPrinters(unitPrinter);
    };

    @Override
    protected void bindModels() {
        bind(userUnitsModel, unitsBinder);
    }
}

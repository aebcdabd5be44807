/*
 * Checks that the static unitPrinter fields of BaseControllerFragment and BaseService change
 * whenever UserUnitsModel_ receives a new UnitSet. An mph/Fahrenheit set is stored first, then a
 * default one.
 */
package com.valberex.architecture.component.shared;

import static org.junit.Assert.assertEquals;

import com.valberex.architecture.UnitPrinterHandler_;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The unit printers of the controllers and services follow the user's unit set.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitPrinterHandlerTest {

    @Test
    public void printersFollowTheUsersUnits() {
        // Called only so the handler exists before the unit set changes; the returned instance is
        // not used.
        UnitPrinterHandler_.getInstance_(RuntimeEnvironment.getApplication());
        UnitSet units = new UnitSet();
        units.speedUnit = UnitSet.SPEED_MPH;
        units.tempUnit = UnitSet.TEMP_FAHRENHEIT;
        UserUnitsModel_.getInstance_(RuntimeEnvironment.getApplication()).setData(units);
        assertEquals("mph", BaseControllerFragment.unitPrinter.printSpeedUnit());
        assertEquals("°F", BaseService.unitPrinter.printTemperatureUnit());

        // A default UnitSet gives kilometres to both printers.
        UserUnitsModel_.getInstance_(RuntimeEnvironment.getApplication()).setData(new UnitSet());
        assertEquals("km", BaseControllerFragment.unitPrinter.printLongDistanceUnit());
        assertEquals("km", BaseService.unitPrinter.printLongDistanceUnit());
    }
}

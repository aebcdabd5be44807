/*
 * Builds the built-in vehicle configuration: a list of five characteristics, each pairing a metric
 * with a unit, a numeric factor and one or two parse descriptors (a hex identifier, a byte-index
 * expression and an unsigned data type), turned into the array a VehicleConfig takes.
 */
package com.valberex.architecture;

import com.valberex.architecture.component.bluetooth.dataparser.domain.Characteristic;
import com.valberex.architecture.component.bluetooth.dataparser.domain.State;
import com.valberex.architecture.component.bluetooth.dataparser.domain.VehicleConfig;
import com.valberex.architecture.component.bluetooth.registry.domain.DataType;
import com.valberex.architecture.component.bluetooth.registry.domain.RegistryDataParseInfo;
import com.valberex.architecture.component.shared.Metric;
import com.valberex.architecture.component.shared.unitprinter.Unit;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfigProvider {

    public static VehicleConfig provide() {

        // Insertion order here is the order of the array passed to VehicleConfig at the end.
        List<Characteristic> characteristics = new ArrayList<Characteristic>();
        characteristics.add(
                new Characteristic(
                        Metric.state_of_charge,
                        Unit.percent,
                        1,
                        null,
                        null,
                        new RegistryDataParseInfo("00C0", "[0] & 0xFF", DataType.unsigned),
                        null
                )
        );
        characteristics.add(
                new Characteristic(
                        Metric.voltage,
                        Unit.volt,
                        0.1,
                        null,
                        null,
                        new RegistryDataParseInfo("00C2", "[4] & 0xFF << 8 + [5] & 0xFF", DataType.unsigned),
                        null
                )
        );
        // Speed and total distance share the identifier "00C3" but read different bytes: speed
        // combines bytes 0–3 and total distance bytes 4–7, each into one 32-bit unsigned value
        // built high byte first.
        characteristics.add(
                new Characteristic(
                        Metric.speed,
                        Unit.km_per_hour,
                        0.0036,
                        null,
                        null,
                        new RegistryDataParseInfo("00C3", "[0] & 0xFF << 24 + [1] & 0xFF << 16 + [2] & 0xFF << 8 + [3] & 0xFF", DataType.unsigned),
                        null
                )
        );
        characteristics.add(
                new Characteristic(
                        Metric.total_distance,
                        Unit.meter,
                        0.1,
                        null,
                        null,
                        new RegistryDataParseInfo("00C3", "[4] & 0xFF << 24 + [5] & 0xFF << 16 + [6] & 0xFF << 8 + [7] & 0xFF", DataType.unsigned),
                        null
                )
        );
        // Lock state is the only characteristic with a State table, mapping raw 0 and 1 to text
        // and icon resource names. It is also the only one filling the fifth slot ("00D1") that
        // the others leave null, with its "00C1" descriptor in the slot the others use for theirs.
        characteristics.add(
                new Characteristic(
                        Metric.lock_state,
                        Unit.integer, 1,
                        new State[]{
                                new State(0, "text_unlocked", "ic_lock_opened"),
                                new State(1, "text_locked", "ic_lock_closed")
                        },
                        new RegistryDataParseInfo("00D1", "[0] & 0xFF", DataType.unsigned),
                        new RegistryDataParseInfo("00C1", "[0] & 0xFF", DataType.unsigned),
                        null
                )

        );
        // Sizing the target array to the list size lets toArray fill it in place rather than
        // allocate another.
        return new VehicleConfig(characteristics.toArray(new Characteristic[characteristics.size()]), null, null, null, 160000);
    }

}

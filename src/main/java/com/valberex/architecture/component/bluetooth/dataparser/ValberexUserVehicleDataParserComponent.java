package com.valberex.architecture.component.bluetooth.dataparser;

/**
 * The vehicle data parser of the app. The Bluetooth library reads and parses the bike's data now,
 * so this bean holds nothing; it is injected where the parser used to be.
 */
public class ValberexUserVehicleDataParserComponent {
}

package com.valberex.architecture.component.vehicle.fragment.settings;

/**
 * Host callbacks of the motor settings fragment (none so far).
 */
public interface VehicleSettingsFeatureFragmentListener {
}

/*
 * Lists metric identifiers as plain enum constants with no fields or methods, so each value
 * carries only its name and an ordinal that shifts if constants are reordered.
 */
package com.valberex.architecture.component.shared;

public enum Metric {
    lights,
    assist_level,
    lock_state,
    speed_mode,
    state_of_charge,
    remaining_capacity,
    voltage,
    temperature,
    range,
    current,
    power,
    speed,
    total_distance,
    trip_distance,
    cadence,
    cycle_count,
    health,
    drivetrain_temperature,
    torque,
    rider_torque,
    rider_power,
    buffer_battery_soc,
    diagnostics_data
}

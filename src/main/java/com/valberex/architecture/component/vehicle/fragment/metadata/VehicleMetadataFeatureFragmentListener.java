package com.valberex.architecture.component.vehicle.fragment.metadata;

/**
 * Host callbacks of the metadata fragment (none so far).
 */
public interface VehicleMetadataFeatureFragmentListener {
}

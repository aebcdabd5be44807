package com.valberex.architecture.view.vehicleinfo;

/**
 * User actions on the metadata view (none so far).
 */
public interface VehicleMetadataFragmentViewListener {
}

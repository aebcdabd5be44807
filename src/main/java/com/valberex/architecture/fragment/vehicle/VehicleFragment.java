/*
 * Shows three vehicle feature fragments in containers of the fragment_vehicle layout. onCreate
 * adds the info, metadata and settings fragments in one transaction, each under its own tag.
 * createView inflates the layout, which must hold the three container ids. The child fragment
 * manager attaches the three fragments to those containers once the view exists.
 */
package com.valberex.architecture.fragment.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleInfoFeatureFragment_;
import com.valberex.architecture.component.vehicle.fragment.metadata.VehicleMetadataFeatureFragment_;
import com.valberex.architecture.component.vehicle.fragment.settings.VehicleSettingsFeatureFragment_;
import com.valberex.architecture.fragment.BaseViewFragment;

/**
 * The vehicle screen: vehicle info on top, then the vehicle's metadata and its motor settings, each
 * a controller fragment with its own view in its container.
 */
public class VehicleFragment extends BaseViewFragment {

    private static final String VEHICLE_INFO_FRAGMENT_TAG = "com.valberex.architecture.fragment.vehicle.VehicleFragment.VEHICLE_INFO_FRAGMENT_TAG";
    private static final String VEHICLE_METADATA_FRAGMENT_TAG = "com.valberex.architecture.fragment.vehicle.VehicleFragment.VEHICLE_METADATA_FRAGMENT_TAG";
    private static final String VEHICLE_SETTINGS_FRAGMENT_TAG = "com.valberex.architecture.fragment.vehicle.VehicleFragment.VEHICLE_SETTINGS_FRAGMENT_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the info tag is checked: all three fragments are added in the same transaction, so
        // a restored info fragment comes with the other two.
        if (getChildFragmentManager().findFragmentByTag(VEHICLE_INFO_FRAGMENT_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.vehicleInfoContainer, VehicleInfoFeatureFragment_.builder().build(), VEHICLE_INFO_FRAGMENT_TAG)
                    .add(R.id.vehicleMetadataContainer, VehicleMetadataFeatureFragment_.builder().build(), VEHICLE_METADATA_FRAGMENT_TAG)
                    .add(R.id.vehicleSettingsContainer, VehicleSettingsFeatureFragment_.builder().build(), VEHICLE_SETTINGS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected View createView(Context context) {
        // Inflated without a parent. The container ids used in onCreate have to be in this layout,
        // or adding the children fails.
        return LayoutInflater.from(context).inflate(R.layout.fragment_vehicle, null);
    }
}

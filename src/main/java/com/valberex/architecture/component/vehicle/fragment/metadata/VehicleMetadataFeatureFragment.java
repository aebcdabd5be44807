/*
 * Watches the metadata array published by cmbtWrapper and, on each emission, tells the presenter
 * either to hide the metadata section or to show it together with the current values from
 * vehicleMetadataValueModel; the subscription starts in bindModels and is kept through
 * addDisposable.
 */
package com.valberex.architecture.component.vehicle.fragment.metadata;

import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.bluetooth.dataparser.model.VehicleMetadataValueModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.standinModels.Metadata;
import com.valberex.architecture.standinModels.VehicleConfigModel;
import com.valberex.architecture.view.vehicleinfo.VehicleMetadataFragmentViewListener;

import java.util.Arrays;
import java.util.HashMap;

public class VehicleMetadataFeatureFragment extends BaseControllerFragment<VehicleMetadataFeatureFragmentListener, VehicleMetadataFeatureFragmentPresenter> implements VehicleMetadataFragmentViewListener {

    VehicleConfigModel vehicleConfigModel;
    CMBTWrapper cmbtWrapper;
    VehicleMetadataValueModel vehicleMetadataValueModel;

    @Override
    protected void bindModels() {
        setUpMetadataObs();
    }

    private void setUpMetadataObs() {
        // distinct() drops any array instance already emitted; arrays compare by identity, so a
        // new array with equal contents still passes.
        addDisposable(
            cmbtWrapper.getAllMetadata().distinct().subscribe(map -> {
                Utils.logd("getAllMetadata updated " + map.length);

                if (map == null || map.length == 0) {
                    getPresenter().hideMetadata();
                } else {
                    Metadata [] array = map;
                    // Values are read at emission time, so a change to the value model alone does
                    // not refresh the shown list.
                    getPresenter().showMetadata(Arrays.asList(array), (HashMap) vehicleMetadataValueModel.getData());
                }
            })
        );
    }
}
